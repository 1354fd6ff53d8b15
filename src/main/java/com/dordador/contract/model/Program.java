/*
 * Holds one playable program bound from JSON by Jackson (layers of sources, play schedules and
 * download and playback bookkeeping) and turns it into timed messages for an Android Handler. The
 * expected flow is that versionCast fills or sorts each layer's playTime offsets, LastSource marks
 * the latest-ending source, and initLayerLayout gives every layer a view container. After that,
 * screen computes longestLayer and schedules start and finish TimerTasks relative to startTick,
 * and each task posts a Message that the handler acts on. timerCancel stops pending tasks, and the
 * update methods push live sensor or weather data into web-view sources through javascript: URLs.
 */
package com.dordador.contract.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scheduling state kept on the instance (timer, longestLayer, startTick and the last-source mark
 * in Source.size) is shared by all the methods below, so their call order matters. Fields marked
 * JsonIgnore are neither read from nor written to JSON by Jackson.
 */
public class Program implements Serializable {

    /**
     * Fixed stream id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize into this class.
     */
    private static final long serialVersionUID = -10010514654L;

    /**
     * Excluded from Jackson binding, like every JsonIgnore field here, so it must be set in code
     * rather than coming from the JSON.
     */
    @JsonIgnore
    public String program_type;

    // 优先段
    public int departmentPriority;

    public int priority;

    /**
     * Bound to the JSON key _id rather than to the field name.
     */
    @JsonProperty("_id")
    public String id;

    public int version; // 版本区分

    public String name; // 节目名称

    /**
     * List index is the layer index sent in arg1 of item messages. initLayerLayout adds the
     * layers' containers in reverse, so index 0 ends up drawn on top.
     */
    public List<Layer> layers;

    /**
     * fixSchedule removes null entries and entries with no date, time or week restriction from
     * this list in place.
     */
    public List<Schedule> schedules;// 播放表

    @JsonIgnore
    public int timed; // 任务开始时间：

    /**
     * Cancels every task still pending on the Timer created by the last screen call. If screen
     * never ran, timer is null, and the resulting exception is caught and ignored. A cancelled
     * Timer accepts no new tasks, which is why each screen variant builds a new one.
     */
    public void timerCancel() {
        try {
            Log.i("UBer", "cancel program timer");
            timer.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * End of the longest layer in seconds, written by findLongestLayer. The repeat branches of
     * screenMultiLayer divide it by each repeating layer's cycle length to get that layer's loop
     * count.
     */
    @JsonIgnore
    private int longestLayer;

    /**
     * Takes each layer's end as its last source's playTime + timeSpan in seconds, so it depends on
     * sources being sorted by playTime, as versionCast leaves them. Layers with no sources are
     * skipped. Each end is compared against the field's current value, so a call can raise
     * longestLayer but never lower it. Example: last sources at 5+10 and 20+30 give 50.
     */
    public void findLongestLayer() {
        for (int i = 0; i < layers.size(); i++) {
            int lastIndex = layers.get(i).sources.size() - 1;
            if (lastIndex < 0)
                continue;
            int layTime = layers.get(i).sources.get(lastIndex).playTime
                    + layers.get(i).sources.get(lastIndex).timeSpan;
            {
                longestLayer = longestLayer > layTime ? longestLayer : layTime;
            }
        }
    }

    /**
     * Seconds, as computed by findLongestLayer; stays 0 until findLongestLayer or screen has run.
     */
    public int getLongestLayer() {
        return longestLayer;
    }

    /**
     * Creates one AbsoluteLayout per layer inside playLayer and hands it both to the layer and to
     * each of its sources, so sources place their views at absolute positions within their own
     * layer. Because a FrameLayout draws later children above earlier ones and the loop runs from
     * the last layer to the first, layer 0 is drawn on top.
     */
    public void initLayerLayout(Context context, FrameLayout playLayer) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            AbsoluteLayout layerLayout = new AbsoluteLayout(context);
            try {
                // An exception from addView is only printed; the layer and its sources are still
                // given the new layout afterwards.
                playLayer.addView(layerLayout);
                playLayer.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Layer layer = layers.get(i);
            layer.layerLayout = layerLayout;
            for (int j = 0; j < layer.sources.size(); j++) {
                layer.sources.get(j).layerLayout = layerLayout;
            }
        }
    }

    /**
     * Program size in pixels. versionCast copies width and height into every source of a version 2
     * program.
     */
    public int width;

    public int height;

    // ----------------------------------------------------------------------------------
    // 节目管理用参数

    public String commandId; // 节目本次播放的唯一标识

    public boolean isOthers = false; // 是否是回调播放的节目

    public String departmentId; // 节目所属的部门ID

    public int round_count; // 循环次数

    public boolean playSourceOnTime; // 到点播放

    public int repeat; // 重复次数

    public int played_count; // 已播放次数

    public boolean downloaded; // 是否下载

    public long totalSize; // 总大小

    public long downloadedSize; // 已经下载（0）

    public boolean blockDownload; // 是否分段下载

    /**
     * screen reads this value but never sets it, so it must hold the playback base time in
     * milliseconds before screen is called.
     */
    @JsonIgnore
    public long startTick; // 开始播放的时间（毫秒），各项的开始与结束时间都以此为基准

    public boolean loop;
    // ----------------------------------------------------------------------------------

    // 计时器----------------------------------------------------------------------------
    @JsonIgnore
    private Timer timer; // 计时器

    /**
     * Message.what codes posted to the Handler. Start and item-finish messages carry the layer
     * index in arg1, the source index in arg2 and the Source itself in obj.
     */
    private static final int MSG_ITEM_START = 11111111; // 子项目开始

    /**
     * Marker written into Source.size by LastSource. The screen methods compare each source's size
     * with it to find the one whose end also ends the program.
     */
    private static final int THE_LAST_SOURCE = -88; // 最后一个文件

    private static final int MSG_ITEM_FINISH = 11111112;

    private static final int MSG_PROGRAM_FINISH = 11111114;

    private static final int MSG_INSERT_PROGRAM_FINISH = 11111120; // 插播节目播放结束

    /**
     * Sent only by the screen variants that take a programIndex, with that index in arg1.
     */
    private static final int MSG_PROGRAM_FINISH_AND_STOP = 111111121; // 节目播放完就停止播放

    /**
     * Read only by the single-layer schedules, where it replaces the normal program-finish message
     * with MSG_INSERT_PROGRAM_FINISH; the multi-layer schedules ignore it.
     */
    @JsonIgnore
    public boolean isInsert = false;


    // 多层多项根据最长(时间)的播放
    public int screen(Handler handler) {
        // Returns -1 when layers is null, -2 when the list is empty, and otherwise 0 after
        // scheduling. longestLayer is computed first because the multi-layer repeat branch divides
        // it by each layer's cycle length. A single layer goes to screenSingleLayer, which ignores
        // layer.repeat and exitEffectTimeSpan.
        if (layers == null)
            return -1;
        int layerNum = layers.size();
        if (layerNum < 1)
            return -2;
        findLongestLayer();
        if (layerNum == 1) {
            Log.e("zby", "screenSingleLayer");
            screenSingleLayer(handler);
        } else {
            Log.e("zby", "screenMultiLayer");
            screenMultiLayer(layerNum, handler);
        }
        return 0;
    }

    /**
     * Same checks and dispatch as screen(Handler). The difference is that the normal end of the
     * program is reported as MSG_PROGRAM_FINISH_AND_STOP with programIndex in arg1, so the
     * receiver can tell which program finished.
     */
    public int screen(Handler handler, int programIndex) {
        if (layers == null)
            return -1;
        int layerNum = layers.size();
        if (layerNum < 1)
            return -2;
        findLongestLayer();
        if (layerNum == 1) {
            Log.e("zby", "screenSingleLayer");
            screenSingleLayer(handler, programIndex);
        } else {
            Log.e("zby", "screenMultiLayer");
            screenMultiLayer(layerNum, handler, programIndex);
        }
        return 0;
    }

    // 单层单项播放，简单明了
    private void screenSingleLayer(final Handler handler) {
        // For each source of layer 0, schedules a start message at startTick + playTime*1000 and
        // an end message at startTick + (playTime + timeSpan)*1000. Example: startTick T, playTime
        // 5 and timeSpan 10 give a start at T+5000 and an end at T+15000. With no sources it
        // returns before creating a Timer, so the timer field keeps its earlier value.
        List<Source> singles = layers.get(0).sources;
        if (singles == null || singles.size() < 1)
            return;
        Log.e("zby", "screenSingleLayer sources : " + singles.size());
        // Replaces the timer field without cancelling the old Timer, so tasks from an earlier
        // screen call keep firing unless timerCancel ran first. All tasks run on this Timer's
        // single background thread, and Handler.sendMessage hands each message to the handler's
        // own thread.
        timer = new Timer();
        // 为每个子项目
        Log.i("UBer", "sources size " + singles.size());
        for (int i = 0; i < singles.size(); i++) {
            final Source source = singles.get(i);
            // Copied into final locals so each anonymous TimerTask captures this iteration's
            // source and index rather than the loop variable.
            final int index = i;
            Log.i("UBer", "source.span" + source.timeSpan);
            // 开始计时
            TimerTask itemStart = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ITEM_START;
                    msg.arg1 = 0; // 第一个index layer
                    msg.arg2 = index; // 第二个index
                    msg.obj = source; // 需要播放的source
                    handler.sendMessage(msg);
                }
            };
            // 单位是ms
            long startTime = source.playTime * 1000 + startTick;
            // Timer.schedule with a Date already in the past runs the task immediately. A source
            // whose start time has passed therefore starts at once instead of being skipped.
            timer.schedule(itemStart, new Date(startTime));

            // A new formatter for each source, used only to make the log lines readable.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSSS");
            Log.w("PlayerCore", source.name + " screen at:" + sdf.format(new Date(startTime)));

            // 结束计时
            TimerTask itemFinish = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ITEM_FINISH;
                    msg.arg1 = 0; // 第一个index layer
                    msg.arg2 = index; // 第二个index
                    msg.obj = source; // 需要播放的source
                    handler.sendMessage(msg);
                }
            };

            // 这里时间不精准！！！！
            long finishTime = (long) (source.playTime * 1000)
                    + (long) (source.timeSpan * 1000) + startTick;
            // For the source marked by LastSource, only a program-level message is scheduled at
            // its end time; no MSG_ITEM_FINISH is sent for it. isInsert decides which
            // program-level message is used.
            if (source.size == THE_LAST_SOURCE) { // 播放结束时
                if (isInsert) {
                    TimerTask insertProgramFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_INSERT_PROGRAM_FINISH;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(insertProgramFinish, new Date(finishTime));
                } else {
                    TimerTask programFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_PROGRAM_FINISH;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(programFinish, new Date(finishTime));
                }

                Log.w("PlayerCore", source.name + " [the last] finish at:"
                       + sdf.format(new Date(finishTime)));
            } else {
                // Every other source gets its item-finish message exactly at its nominal end, with
                // no exit-effect offset.
                timer.schedule(itemFinish, new Date(finishTime));
                Log.w("PlayerCore", source.name + " finish at:"
                        + sdf.format(new Date(finishTime)));
            }

        }
    }

    private void screenSingleLayer(final Handler handler, final int programIndex) {
        // Same schedule as screenSingleLayer(Handler). The only difference is that a non-insert
        // program's last source ends with MSG_PROGRAM_FINISH_AND_STOP carrying programIndex.
        List<Source> singles = layers.get(0).sources;
        if (singles == null || singles.size() < 1)
            return;
        Log.e("zby", "screenSingleLayer sources : " + singles.size());
        timer = new Timer();
        // 为每个子项目
        for (int i = 0; i < singles.size(); i++) {
            final Source source = singles.get(i);
            final int index = i;
            // 开始计时
            TimerTask itemStart = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ITEM_START;
                    msg.arg1 = 0; // 第一个index layer
                    msg.arg2 = index; // 第二个index
                    msg.obj = source; // 需要播放的source
                    handler.sendMessage(msg);
                }
            };
            // 单位是ms
            long startTime = source.playTime * 1000 + startTick;
            timer.schedule(itemStart, new Date(startTime));

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSSS");
            Log.w("PlayerCore", source.name + " screen at:" + sdf.format(new Date(startTime)));

            // 结束计时
            TimerTask itemFinish = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ITEM_FINISH;
                    msg.arg1 = 0; // 第一个index layer
                    msg.arg2 = index; // 第二个index
                    msg.obj = source; // 需要播放的source
                    handler.sendMessage(msg);
                }
            };

            // 这里时间不精准！！！！
            long finishTime = (long) (source.playTime * 1000)
                    + (long) (source.timeSpan * 1000) + startTick;
            if (source.size == THE_LAST_SOURCE) { // 播放结束时
                if (isInsert) {
                    TimerTask insertProgramFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_INSERT_PROGRAM_FINISH;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(insertProgramFinish, new Date(finishTime));
                } else {
                    TimerTask programFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_PROGRAM_FINISH_AND_STOP;
                            // arg1 carries the program index here, not the layer index it carries
                            // in item messages.
                            msg.arg1 = programIndex;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(programFinish, new Date(finishTime));
                }
                Log.w("PlayerCore", source.name + " [the last] finish at:" + sdf.format(new Date(finishTime)));
            } else {
                timer.schedule(itemFinish, new Date(finishTime));
                Log.w("PlayerCore", source.name + " finish at:" + sdf.format(new Date(finishTime)));
            }
        }
    }

    // 多层单项或多项,按照每层中最后一项结束时间而定
    private void screenMultiLayer(int layerNum, final Handler handler) {
        // Schedules every layer independently on one new Timer and skips layers with no sources.
        // Item-finish tasks fire exitEffectTimeSpan seconds before the source's nominal end. The
        // program-finish task for the latest-ending source stays at its full end.
        timer = new Timer();
        // 每层的独立开始
        for (int i = 0; i < layerNum; i++) {
            final Layer layer = layers.get(i);
            final List<Source> sources = layer.sources;
            if (sources == null || sources.size() < 1)
                continue;

            // A repeating layer replays its whole source list back to back, loopTimes times.
            if (layer.repeat) {
                // 该层循环次数，长时间(StartLong)/层循环时长（startShort）
                int startShort = layers.get(i).sources
                        .get(layers.get(i).sources.size() - 1).playTime
                        + layers.get(i).sources
                        .get(layers.get(i).sources.size() - 1).timeSpan;
                // startShort is this layer's cycle length in seconds, taken as the end of its last
                // source. Integer division drops any partial cycle: with longestLayer 60 and
                // startShort 25 the layer runs 2 cycles, at offsets 0 and 25 s, and then stays
                // idle for the last 10 s. A cycle length of 0 falls back to a single pass rather
                // than dividing by zero.
                int loopTimes = startShort != 0 ? longestLayer / startShort : 1;
                for (int k = 0; k < loopTimes; k++) {
                    for (int j = 0; j < sources.size(); j++) {
                        final Source source = sources.get(j);
                        final int layerIndex = i;
                        final int sourceIndex = j;
                        // 开始计时
                        TimerTask layerItemStart = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_ITEM_START;
                                msg.arg1 = layerIndex; // 第一个index layer
                                msg.arg2 = sourceIndex; // 第二个index
                                msg.obj = source; // 需要播放的source
                                handler.sendMessage(msg);
                            }
                        };
                        // Cycle k shifts every time by startShort*k seconds. Example: playTime 5
                        // in cycle 1 of a 25 s cycle starts at startTick + 30000.
                        long startTime = source.playTime * 1000 + startTick
                                + startShort * k * 1000;
                        timer.schedule(layerItemStart, new Date(startTime));
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss:SSSS");
                        Log.w("PlayerCore", source.name + " screen at:"
                                + sdf.format(new Date(startTime)));
                        // 结束计时
                        TimerTask layerItemFinish = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_ITEM_FINISH;
                                msg.arg1 = layerIndex;
                                msg.arg2 = sourceIndex;
                                msg.obj = source;
                                handler.sendMessage(msg);
                            }
                        };
                        long finishTime = (long) (source.playTime * 1000)
                                + (long) (source.timeSpan * 1000) + startTick
                                + (long) (startShort * k * 1000);

                        // The program-finish task uses finishTime before the exit-effect offset is
                        // subtracted, so the program ends at the marked source's full end.
                        if (source.size == THE_LAST_SOURCE) {
                            TimerTask layerProgramFinish = new TimerTask() {
                                @Override
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = MSG_PROGRAM_FINISH;
                                    handler.sendMessage(msg);
                                }
                            };
                            timer.schedule(layerProgramFinish, new Date(finishTime));
                            finishTime -= source.exitEffectTimeSpan * 1000; // 退场动画提前播放
                            timer.schedule(layerItemFinish, new Date(finishTime));
                            Log.w("PlayerCore", source.name + " [the last] finish at:"
                                    + sdf.format(new Date(finishTime)));
                        } else {
                            // Example: playTime 5, timeSpan 10 and exitEffectTimeSpan 2 give an
                            // item finish at startTick + 13000.
                            finishTime -= source.exitEffectTimeSpan * 1000;
                            timer.schedule(layerItemFinish, new Date(finishTime));
                            Log.w("PlayerCore", source.name + "finish at:"
                                    + sdf.format(new Date(finishTime)));
                        }
                    }
                }
            } else {
                // A non-repeating layer plays each source once at its own playTime offset, with
                // the same exit-effect shift on item finishes.
                for (int k = 0; k < sources.size(); k++) {
                    final Source source = sources.get(k);
                    final int layerIndex = i;
                    final int sourceIndex = k;
                    // 开始计时
                    TimerTask layerItemStart = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_ITEM_START;
                            msg.arg1 = layerIndex; // 第一个index layer
                            msg.arg2 = sourceIndex; // 第二个index
                            msg.obj = source; // 需要播放的source
                            handler.sendMessage(msg);
                        }
                    };
                    long startTime = source.playTime * 1000 + startTick;
                    timer.schedule(layerItemStart, new Date(startTime));
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss:SSSS");
                    Log.w("PlayerCore", source.name + " screen at:"
                            + sdf.format(new Date(startTime)));
                    // 结束计时
                    TimerTask layerItemFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_ITEM_FINISH;
                            msg.arg1 = layerIndex;
                            msg.arg2 = sourceIndex;
                            msg.obj = source;
                            handler.sendMessage(msg);
                        }
                    };
                    long finishTime = (long) (source.playTime * 1000)
                            + (long) (source.timeSpan * 1000) + startTick;

                    if (source.size == THE_LAST_SOURCE) {
                        TimerTask layerProgramFinish = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_PROGRAM_FINISH;
                                handler.sendMessage(msg);
                            }
                        };
                        timer.schedule(layerProgramFinish, new Date(finishTime));
                        finishTime -= source.exitEffectTimeSpan * 1000; // 退场动画提前播放
                        timer.schedule(layerItemFinish, new Date(finishTime));
                        Log.w("PlayerCore", source.name + " [the last] finish at:"
                                + sdf.format(new Date(finishTime)));
                    } else {
                        finishTime -= source.exitEffectTimeSpan * 1000;
                        timer.schedule(layerItemFinish, new Date(finishTime));
                        Log.w("PlayerCore", source.name + " finish at:"
                                + sdf.format(new Date(finishTime)));
                    }
                }
            }
        }

    }

    // 多层单项或多项,按照每层中最后一项结束时间而定
    private void screenMultiLayer(int layerNum, final Handler handler,
                                  final int programIndex) {
        // Same scheduling as screenMultiLayer(int, Handler), with the repeat and non-repeat
        // branches in the opposite order. The latest-ending source ends the program with
        // MSG_PROGRAM_FINISH_AND_STOP and programIndex in arg1, in both branches.
        timer = new Timer();
        // 每层的独立开始
        for (int i = 0; i < layerNum; i++) {

            final Layer layer = layers.get(i);
            final List<Source> sources = layer.sources;
            if (sources == null || sources.size() < 1)
                continue;
            if (layer.repeat == false) { // 不需要重复
                // 每项独立
                for (int j = 0; j < sources.size(); j++) {

                    final Source source = sources.get(j);
                    final int layerIndex = i;
                    final int sourceIndex = j;
                    // 开始计时
                    TimerTask layerItemStart = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_ITEM_START;
                            msg.arg1 = layerIndex; // 第一个index layer
                            msg.arg2 = sourceIndex; // 第二个index
                            msg.obj = source; // 需要播放的source
                            handler.sendMessage(msg);
                        }
                    };
                    long startTime = source.playTime * 1000 + startTick;
                    timer.schedule(layerItemStart, new Date(startTime));
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss:SSSS");
                    Log.w("PlayerCore", source.name + " screen at:"
                            + sdf.format(new Date(startTime)));
                    // 结束计时
                    TimerTask layerItemFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_ITEM_FINISH;
                            msg.arg1 = layerIndex;
                            msg.arg2 = sourceIndex;
                            msg.obj = source;
                            handler.sendMessage(msg);
                        }
                    };
                    long finishTime = (long) (source.playTime * 1000)
                            + (long) (source.timeSpan * 1000) + startTick;

                    if (source.size == THE_LAST_SOURCE) {
                        TimerTask layerProgramFinish = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_PROGRAM_FINISH_AND_STOP;
                                msg.arg1 = programIndex;
                                handler.sendMessage(msg);
                            }
                        };
                        timer.schedule(layerProgramFinish, new Date(finishTime));
                        finishTime -= source.exitEffectTimeSpan * 1000; // 退场动画提前播放
                        timer.schedule(layerItemFinish, new Date(finishTime));
                        Log.w("PlayerCore", source.name + " [the last] finish at:"
                                + sdf.format(new Date(finishTime)));
                    } else {
                        finishTime -= source.exitEffectTimeSpan * 1000;
                        timer.schedule(layerItemFinish, new Date(finishTime));
                        Log.w("PlayerCore", source.name + " finish at:"
                                + sdf.format(new Date(finishTime)));
                    }
                }
            } else { // 需要重复多个子项目
                // 该层循环次数，长时间(StartLong)/层循环时长（startShort）
                int startShort = layers.get(i).sources
                        .get(layers.get(i).sources.size() - 1).playTime
                        + layers.get(i).sources
                        .get(layers.get(i).sources.size() - 1).timeSpan;
                // Same cycle count as the other multi-layer variant: longestLayer / startShort, or
                // 1 when startShort is 0.
                int loopTimes = startShort != 0 ? longestLayer / startShort
                        : 1;
                for (int k = 0; k < loopTimes; k++) {
                    for (int j = 0; j < sources.size(); j++) {
                        final Source source = sources.get(j);
                        final int layerIndex = i;
                        final int sourceIndex = j;
                        // 开始计时
                        TimerTask layerItemStart = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_ITEM_START;
                                msg.arg1 = layerIndex; // 第一个index layer
                                msg.arg2 = sourceIndex; // 第二个index
                                msg.obj = source; // 需要播放的source
                                handler.sendMessage(msg);
                            }
                        };
                        // Example: in cycle 2 of a 20 s cycle, a source at playTime 3 starts at
                        // startTick + 43000.
                        long startTime = source.playTime * 1000 + startTick
                                + startShort * k * 1000;
                        timer.schedule(layerItemStart, new Date(startTime));
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss:SSSS");
                        Log.w("PlayerCore", source.name + " screen at:"
                                + sdf.format(new Date(startTime)));
                        // 结束计时
                        TimerTask layerItemFinish = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_ITEM_FINISH;
                                msg.arg1 = layerIndex;
                                msg.arg2 = sourceIndex;
                                msg.obj = source;
                                handler.sendMessage(msg);
                            }
                        };
                        long finishTime = (long) (source.playTime * 1000)
                                + (long) (source.timeSpan * 1000) + startTick
                                + (long) (startShort * k * 1000);

                        if (source.size == THE_LAST_SOURCE) {
                            TimerTask layerProgramFinish = new TimerTask() {
                                @Override
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = MSG_PROGRAM_FINISH_AND_STOP;
                                    msg.arg1 = programIndex;
                                    handler.sendMessage(msg);
                                }
                            };
                            timer.schedule(layerProgramFinish, new Date(
                                    finishTime));
                            finishTime -= source.exitEffectTimeSpan * 1000; // 退场动画提前播放
                            timer.schedule(layerItemFinish, new Date(
                                    finishTime));
                            Log.w("PlayerCore", source.name + " [the last] finish at:"
                                    + sdf.format(new Date(finishTime)));
                        } else {
                            finishTime -= source.exitEffectTimeSpan * 1000;
                            timer.schedule(layerItemFinish, new Date(
                                    finishTime));
                            Log.w("PlayerCore", source.name + "finish at:"
                                    + sdf.format(new Date(finishTime)));
                        }
                    }
                }
            }
        }

    }

    /**
     * 去掉空的播放表，以及日期、时间、星期都不限制的播放表。
     */
    public void fixSchedule() {
        // Normalizes each schedule in place. An All date type clears its date bounds, an All time
        // type clears its time bounds, and an empty week filter becomes null. A schedule left with
        // both types All and no week filter is queued for removal, as are null entries. Removal
        // happens after the loop, because removing from a list during for-each throws
        // ConcurrentModificationException.
        List<Schedule> del = new ArrayList<Schedule>();
        try {
            if (schedules != null) {
                for (Schedule s : schedules) {
                    if (null == s) {
                        del.add(s);
                        continue;
                    }
                    if (s.dateType == DateType.All) {
                        s.endDate = null;
                        s.startDate = null;
                    }
                    if (s.timeType == TimeType.All) {
                        s.endTime = null;
                        s.startTime = null;
                    }
                    // 空数组视为没有星期过滤
                    if (null != s.weekFilter && s.weekFilter.size() < 1) {
                        s.weekFilter = null;
                    }
                    // 把没有变动的都过滤掉
                    if (s.dateType == DateType.All && s.timeType == TimeType.All && null == s.weekFilter)
                        del.add(s);
                }
            }
            // remove(Object) deletes the first equal element on each call, so every queued entry,
            // nulls included, removes one occurrence.
            for (Schedule s : del) {
                schedules.remove(s);
            }
            del.clear();
        } catch (Exception e) {
            // Any exception is only printed, and the list keeps whatever removals had already
            // happened.
            e.printStackTrace();
        }
    }

    /**
     * version为2时没有playTime字段，需要临时添上；之后按playTime排序
     */
    public void versionCast() {
        // Returns at once when there are no layers. For version 2, each source also receives the
        // program's width and height.
        if (layers == null || layers.size() < 1)
            return;
        if (version == 2) {
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                for (int j = 0; j < layer.sources.size(); j++) {
                    layer.sources.get(j).height = height;
                    layer.sources.get(j).width = width;
                    if (j == 0) // 第一项
                    {
                        layer.sources.get(j).playTime = 0;
                    } else {
                        // Example: timeSpans 10 and 5, with paddingBefore 2 on the second source,
                        // give playTimes 0 and 12.
                        layer.sources.get(j).playTime = layer.sources.get(j - 1).playTime
                                + layer.sources.get(j - 1).timeSpan// 之前完全播放完整项时常
                                + layer.sources.get(j).paddingBefore; // 这一项前面空白时长
                    }
                }
            }
        }
        // 每层的项目按playTime排序
        for (int i = 0; i < layers.size(); i++) {
            // Bubble sort by playTime. Only neighbours in strictly greater order are swapped, so
            // sources with equal playTime keep their order. findLongestLayer, LongestLayer and the
            // repeat cycle in screen all take a layer's last source as its end and rely on this
            // order.
            int flag = layers.get(i).sources.size();
            // 冒泡排序
            for (int k = 0; k < flag; k++) {
                for (int j = 0; j < flag - k - 1; j++) {
                    if (layers.get(i).sources.get(j).playTime > layers.get(i).sources
                            .get(j + 1).playTime) {
                        Source source = layers.get(i).sources.get(j);
                        layers.get(i).sources.set(j, layers.get(i).sources
                                .get(j + 1));
                        layers.get(i).sources.set(j + 1, source);
                    }
                }
            }
        }
    }

    // 最后一项
    public void LastSource() {
        // Scans every source of every layer for the greatest playTime + timeSpan. It marks that
        // source with THE_LAST_SOURCE in its size field, which is how the screen methods know
        // where to schedule the program's end. The strict comparison keeps the first source found
        // on ties. If no source ends after 0, the first source of layer 0 is marked.
        if (layers == null || layers.size() < 1)
            return;
        int longLayer = 0, longSource = 0;
        int longestTime = 0;
        for (int i = 0; i < layers.size(); i++) {
            for (int j = 0; j < layers.get(i).sources.size(); j++) {
                int timeLen = layers.get(i).sources.get(j).playTime + layers
                        .get(i).sources.get(j).timeSpan;
                // Example: ends of 15 s in layer 0 and 15 s in layer 1 mark layer 0's source,
                // because the second 15 is not greater.
                if (timeLen > longestTime) {
                    longLayer = i;
                    longSource = j;
                    longestTime = timeLen;
                }
            }
        }
        layers.get(longLayer).sources.get(longSource).size = THE_LAST_SOURCE; // -88是最后播完的项目。
    }

    @JsonIgnore
    public String task_name;

    @JsonIgnore
    public String task_id;

    public String savePath;

    @JsonIgnore
    public String progressId; // 进度条视图

    public int __v;

    @JsonIgnore
    public boolean update; // 是否是更新的节目

    @JsonIgnore
    public long needDiskspace; // 节目所需的空间

    // 网络温度发生变化
    public void updateExtTemp(float t) {
        // Pushes a temperature into every source whose class is exactly MultiLineTextSource by
        // loading a javascript: URL on its webView, which calls a function in the loaded page. The
        // float is concatenated unquoted, so the page receives a number. Subclasses do not match
        // getClass().equals. Each source has its own try, so one failure does not stop the others.
        if (layers == null)
            return;
        try {
            for (int i = 0; i < layers.size(); i++) {
                for (Source s : layers.get(i).sources) {
                    try {

                        if (s.getClass().equals(MultiLineTextSource.class)) {
                            ((MultiLineTextSource) s).webView
                                    .loadUrl("javascript:updateTemperature("
                                            + t + ")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JsonIgnore
    public Polygon polygon;

    @JsonIgnore
    public PlayPoint point;

    @JsonIgnore
    public long LongestLayer() {
        // Unlike findLongestLayer, this starts from 0 on every call, leaves the longestLayer field
        // untouched and returns milliseconds. Each layer's end is its last source's playTime +
        // timeSpan. Example: last sources ending at 15 s and 50 s return 50000.
        if (layers == null || layers.size() < 1)
            return 0;
        int longestTime = 0;
        for (int i = 0; i < layers.size(); i++) {
            int lastIndex = layers.get(i).sources.size() - 1;
            if (lastIndex < 0)
                continue;
            int sourceTime = layers.get(i).sources.get(lastIndex).playTime;
            int timeLen = sourceTime
                    + layers.get(i).sources.get(lastIndex).timeSpan;
            if (longestTime <= timeLen) {
                longestTime = timeLen;
            }
        }
        return longestTime * 1000;
    }

    // 网络湿度发生变化
    public void updateHumidity(float t) {
        // Same delivery as updateExtTemp, except there is no outer try. An exception outside the
        // per-source try, such as iterating a null sources list, leaves the method and reaches the
        // caller.
        if (layers == null)
            return;
        for (int i = 0; i < layers.size(); i++) {
            for (Source s : layers.get(i).sources) {
                try {

                    if (s.getClass().equals(MultiLineTextSource.class)) {
                        ((MultiLineTextSource) s).webView
                                .loadUrl("javascript:updateHumidity(" + t
                                        + ")");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }
    }

    // 网络天气发生变化
    public void updateWeather(String t) {
        // t is inserted as-is between the parentheses, so it must already be a valid JavaScript
        // expression, such as a quoted string or an object literal. Only sources of exactly the
        // class checked below receive it.
        if (layers == null)
            return;
        for (int i = 0; i < layers.size(); i++) {
            for (Source s : layers.get(i).sources) {
                try {

                    if (s.getClass().equals(BaiduWeatherSource.class)) {
                        ((BaiduWeatherSource) s).webView
                                .loadUrl(String
                                        .format("javascript:updateWeather(%s)",
                                                t));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // 网络环境数据发生变化
    public void updateSensorData(SensorData sensorData) {
        // Sends seven readings to every exact MultiLineTextSource, one javascript: call per
        // reading, and logs each call before making it. Values are wrapped in double quotes, so
        // the page receives strings, unlike the number sent by updateExtTemp. If one call throws,
        // the remaining calls for that source are skipped, and the loop moves on to the next
        // source.
        if (layers == null)
            return;
        try {
            for (int i = 0; i < layers.size(); i++) {
                for (Source s : layers.get(i).sources) {
                    try {
                        if (s.getClass().equals(MultiLineTextSource.class)) {
                            MultiLineTextSource c = ((MultiLineTextSource) s);
                            // 温度
                            Log.i("yzd", "javascript:updateTemperature(\"" + sensorData.t + "\")");
                            c.webView.loadUrl("javascript:updateTemperature(\"" + sensorData.t + "\")");
                            // 湿度
                            Log.i("yzd", "javascript:updateHumidity(\"" + sensorData.h + "\")");
                            c.webView.loadUrl("javascript:updateHumidity(\"" + sensorData.h + "\")");
                            // 风速
                            Log.i("yzd", "javascript:updateWindSpeed(\"" + sensorData.ws + "\")");
                            c.webView.loadUrl("javascript:updateWindSpeed(\"" + sensorData.ws + "\")");
                            // 风向
                            Log.i("yzd", "javascript:updateWindDirection(\"" + sensorData.wd + "\")");
                            c.webView.loadUrl("javascript:updateWindDirection(\"" + sensorData.wd + "\")");
                            // 噪音
                            Log.i("yzd", "javascript:updateNoiseSound(\"" + sensorData.ns + "\")");
                            c.webView.loadUrl("javascript:updateNoiseSound(\"" + sensorData.ns + "\")");
                            // PM2.5
                            Log.i("yzd", "javascript:updatePM2(\"" + sensorData.pm2 + "\")");
                            c.webView.loadUrl("javascript:updatePM2(\"" + sensorData.pm2 + "\")");
                            // PM10
                            Log.i("yzd", "javascript:updatePM10(\"" + sensorData.pm10 + "\")");
                            c.webView.loadUrl("javascript:updatePM10(\"" + sensorData.pm10 + "\")");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
