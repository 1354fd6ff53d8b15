/*
 * Models a program of timed layers and sources read from JSON, and drives its playback by posting
 * start and finish messages to an Android Handler from a java.util.Timer. Source offsets are in
 * seconds. versionCast chains them for version 2 and sorts each layer by playTime, LastSource
 * marks the source that ends latest, and screen then schedules timer tasks relative to startTick,
 * using the longest layer and that marker. fixSchedule prunes schedules that restrict nothing,
 * initLayerLayout gives each layer its own view container, and the update methods push live sensor
 * and weather values into sources' web views through JavaScript calls.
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

public class AudioProgram implements Serializable {
    private static final long serialVersionUID = -10010514654L;
    @JsonProperty("_id")
    public String id;

    public String commandId;
    public String departmentId;
    public int departmentPriority;
    public String name;
    public int repeat;
    public int priority;
    public List<Layer> layers;
    public long totalSize;
    public long downloadedSize;
    public boolean downloaded;
    public boolean blockDownload;
    public int version;
    public int width;
    public int height;
    public String savePath;
    public List<Schedule> schedules;
    public boolean loop;
    public boolean playSourceOnTime;
    /**
     * 节目播出次数
     */
    public int round_count;
    /**
     * 节目已播出次数
     */
    public int played_count;
    @JsonIgnore
    public String progressId;
    @JsonIgnore
    public PlayPoint point;
    @JsonIgnore
    public long logStart;
    public boolean isOthers;
    public int __v;
    @JsonIgnore
    public boolean isClose = false;

    @JsonIgnore
    public String task_id;

    @JsonIgnore
    public String task_name;

    @JsonIgnore
    public int timed;

    @JsonIgnore
    public boolean isInsert = false;
    //是否是播放独立音源
    @JsonIgnore
    public boolean isRealAudio = false;
    //新节目.
    @JsonIgnore
    public boolean update;

    /**
     * Base time in epoch milliseconds; screen adds each source's playTime and timeSpan (seconds
     * times 1000) to it, so it must be set before screen is called.
     */
    @JsonIgnore
    public long startTick;

    @JsonIgnore
    public Polygon polygon;

    @JsonIgnore
    public long needDiskspace;

    @JsonIgnore
    public String program_type;

    /**
     * Stops every pending start and finish task of the current schedule; before screen has run,
     * timer is null and the resulting exception is swallowed like any other.
     */
    public void timerCancel() {
        try {
            timer.cancel();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Created afresh by each screen call and shared by every task it schedules, so timerCancel
     * stops them all at once.
     */
    @JsonIgnore
    private Timer timer;

    /**
     * Largest end time, in seconds, among the last sources of all layers; findLongestLayer raises
     * it, and the repeat count of repeating layers is derived from it.
     */
    @JsonIgnore
    private int longestLayer;

    @JsonIgnore
    private int pri_ctrl;

    /**
     * Reads only the last source of each layer, so it relies on versionCast having sorted sources
     * by playTime; layers with no sources are skipped. The field is only ever raised: layers
     * ending at 30 s and 45 s leave 45 unless it already held more.
     */
    public void findLongestLayer() {
        for (int i = 0; i < layers.size(); i++) {
            int size = layers.get(i).sources.size() - 1;
            if (size >= 0) {
                int playTime = layers.get(i).sources.get(size).playTime;
                int spanTime = layers.get(i).sources.get(size).timeSpan;
                if (longestLayer < playTime + spanTime) {
                    longestLayer = playTime + spanTime;
                }
            }
        }
    }

    public int getLongestLayer() {
        return longestLayer;
    }

    /**
     * Walks layers from last to first, so layer 0's container is added to the frame last and, as
     * the later FrameLayout child, is drawn on top. Each layer and every one of its sources keep a
     * reference to that container.
     */
    public void initLayerLayout(Context context, FrameLayout fl) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            AbsoluteLayout ll = new AbsoluteLayout(context);
            try {
                Log.e("zby", "Program initLayerLayout addView");
                fl.addView(ll);
                fl.setVisibility(View.VISIBLE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            Layer layer = layers.get(i);
            layer.layerLayout = ll;

            for (int j = 0; j < layer.sources.size(); j++) {
                layer.sources.get(j).layerLayout = ll;
            }

        }
    }


    /**
     * Returns -1 when layers is null, -2 when it is empty, otherwise 0 after scheduling.
     * findLongestLayer has to run first because the multi-layer repeat count reads its result.
     */
    public int screen(Handler handler) {

        if (layers == null)
            return -1;

        int layerCount = layers.size();

        if (layerCount < 1) {
            return -2;
        }

        findLongestLayer();

        if (layerCount == 1) {
            Log.e("zby", "screenSingleLayer");
            this.screenSingleLayer(handler);
        } else {
            Log.e("zby", "screenMultiLayer");
            this.screenMultiLayer(layerCount, handler);
        }
        return 0;
    }


    /**
     * Message codes the handler receives: item start and item finish carry the layer index in
     * arg1, the source index in arg2 and the source in obj, while the two program-finish codes
     * carry nothing.
     */
    private static final int MSG_ITEM_START = 11111111;
    private static final int MSG_ITEM_FINISH = 11111112;
    private static final int MSG_PROGRAM_FINISH = 11111114;
    private static final int MSG_INSERT_PROGRAM_FINISH = 11111120;
    /**
     * Written into a source's size field by LastSource to mark the source whose end closes the
     * program.
     */
    private static final int THE_LAST_SOURCE = -88;

    /**
     * Schedules a start task and a finish task for each source of layer 0 at absolute times. For
     * example, startTick 1,000,000 with playTime 5 and timeSpan 10 gives a start at 1,005,000 ms
     * and a finish at 1,015,000 ms; a time already past makes Timer run the task at once.
     */
    private void screenSingleLayer(final Handler handler) {
        int layerIndex = 0;
        List<Source> sources = layers.get(layerIndex).sources;

        if (sources == null || sources.size() < 1)
            return;

        Log.e("zby", "screenSingleLayer sources : " + sources.size());
        timer = new Timer();

        //播放时间表
        for (int sourceIndex = 0; sourceIndex < sources.size(); sourceIndex++) {
            final int index = sourceIndex;
            final Source source = sources.get(sourceIndex);

            TimerTask onStart = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ITEM_START;
                    msg.arg1 = 0;
                    msg.arg2 = index;
                    msg.obj = source;
                    handler.sendMessage(msg);
                }
            };
            //1秒等于1000毫秒
            long startTime = startTick + (source.playTime * 1000);

            timer.schedule(onStart, new Date(startTime));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS");
            Log.w("PlayerCore", source.name + " screen at:" + sdf.format(new Date(startTime)));

            TimerTask onFinish = new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_ITEM_FINISH;
                    msg.arg1 = 0;
                    msg.arg2 = index;
                    msg.obj = source;
                    handler.sendMessage(msg);
                }
            };
            //VersionCast()已经处理过的文件.累计时间.
            long finishTime = startTick + (source.playTime * 1000) + (source.timeSpan * 1000);

            // For the marked last source no item-finish message is scheduled; the program-finish
            // message goes out at its end instead, with its own code when this program was
            // inserted, so the handler can tell the two apart.
            if (source.size == THE_LAST_SOURCE) {//最后一个素材,如果播完退出节目
                if (isInsert) {
                    TimerTask onProgramFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_INSERT_PROGRAM_FINISH;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(onProgramFinish, new Date(finishTime));
                } else {
                    TimerTask onProgramFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_PROGRAM_FINISH;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(onProgramFinish, new Date(finishTime));
                }
                Log.w("PlayerCore", source.name + " [the last] finish at:" + sdf.format(new Date(finishTime)));
            } else {
                timer.schedule(onFinish, new Date(finishTime));
                Log.w("PlayerCore", source.name + " finish at:" + sdf.format(new Date(finishTime)));
            }
        }

    }

    /**
     * Schedules every layer on one timer, with arg1 set to the layer index. Here item finish fires
     * exitEffectTimeSpan seconds before the source's end, so the exit effect completes by then,
     * and the last source sends both an item finish and a program finish.
     */
    private void screenMultiLayer(int layerCount, final Handler handler) {

        //定时重复, layer 可重复,source 也可以重复播放
        timer = new Timer();

        for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
            Layer layer = layers.get(layerIndex);
            final List<Source> sources = layer.sources;

            // A layer with no sources is skipped; later layers are still scheduled.
            if (sources == null || sources.size() < 1)
                continue;

            if (layer.repeat) {

                final int timeSpanMs = 1000;//秒转毫秒.

                // Cycle length of the layer in seconds, taken from its last source, which after
                // sorting is the one that starts latest.
                int timeSpan = layer.sources.get(layer.sources.size() - 1).playTime
                        + layer.sources.get(layer.sources.size() - 1).timeSpan;

                // Integer division: with the longest layer at 60 s and this layer's cycle at 20 s,
                // the layer plays 3 times, a 25 s cycle plays only twice, and a zero-length cycle
                // plays once.
                int repeatCount = timeSpan != 0 ? this.getLongestLayer() / timeSpan : 1;

                for (int repeatIndex = 0; repeatIndex < repeatCount; repeatIndex++) {

                    for (int sourceIndex = 0; sourceIndex < sources.size(); sourceIndex++) {
                        final int layerIndex2 = layerIndex;
                        final int sourceIndex2 = sourceIndex;
                        final Source source = sources.get(sourceIndex);
                        TimerTask onStart = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_ITEM_START;
                                msg.arg1 = layerIndex2;
                                msg.arg2 = sourceIndex2;
                                msg.obj = source;
                                handler.sendMessage(msg);
                            }
                        };

                        // Each repeat shifts by a full cycle: with a 20 s cycle, repeat 2 of a
                        // source at playTime 5 starts at startTick + 5,000 + 40,000 ms.
                        long startTime = startTick + (source.playTime * timeSpanMs + (timeSpan * timeSpanMs * repeatIndex));

                        timer.schedule(onStart, new Date(startTime));

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS");
                        Log.w("PlayerCore", source.name + " screen at:" + sdf.format(new Date(startTime)));


                        TimerTask onFinish = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_ITEM_FINISH;
                                msg.arg1 = layerIndex2;
                                msg.arg2 = sourceIndex2;
                                msg.obj = source;
                                handler.sendMessage(msg);
                            }
                        };
                        //VersionCast()已经处理过的文件.累计时间.
                        long finishTime = startTick + (source.playTime * 1000) +
                                (source.timeSpan * 1000) + (timeSpan * timeSpanMs * repeatIndex);
                        if (source.size == THE_LAST_SOURCE) {
                            TimerTask onProgramFinish = new TimerTask() {
                                @Override
                                public void run() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = MSG_PROGRAM_FINISH;
                                    handler.sendMessage(msg);
                                }
                            };
                            timer.schedule(onProgramFinish, new Date(finishTime));

                            // The program finishes at the unadjusted time while item finish is
                            // moved earlier: a finishTime of 1,030,000 with a 2 s exit effect
                            // fires item finish at 1,028,000.
                            long fix = finishTime - ((long) source.exitEffectTimeSpan * 1000);
                            timer.schedule(onFinish, new Date(fix));
                            Log.w("PlayerCore", source.name + " [the last] finish at:" + sdf.format(new Date(fix)));

                        } else {
                            long fix = finishTime - ((long) source.exitEffectTimeSpan * 1000);
                            timer.schedule(onFinish, new Date(fix));
                            Log.w("PlayerCore", source.name + "finish at:" + sdf.format(new Date(fix)));

                        }

                    }
                }

            } else {
                // Non-repeating layers play once, so each time is the source's plain offset from
                // startTick.
                for (int sourceIndex = 0; sourceIndex < sources.size(); sourceIndex++) {
                    final int layerIndex2 = layerIndex;
                    final int sourceIndex2 = sourceIndex;
                    final Source source = sources.get(sourceIndex);
                    TimerTask onStart = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_ITEM_START;
                            msg.arg1 = layerIndex2;
                            msg.arg2 = sourceIndex2;
                            msg.obj = source;
                            handler.sendMessage(msg);
                        }
                    };
                    long startTime = startTick + (source.playTime * 1000);
                    timer.schedule(onStart, new Date(startTime));

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS");
                    Log.w("PlayerCore", source.name + " screen at:" + sdf.format(new Date(startTime)));
                    TimerTask onFinish = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_ITEM_FINISH;
                            msg.arg1 = layerIndex2;
                            msg.arg2 = sourceIndex2;
                            msg.obj = source;
                            handler.sendMessage(msg);
                        }
                    };
                    long finishTime = startTick + (source.playTime * 1000) + (source.timeSpan * 1000);
                    if (source.size == THE_LAST_SOURCE) {
                        TimerTask onProgramFinish = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_PROGRAM_FINISH;
                                handler.sendMessage(msg);
                            }
                        };
                        timer.schedule(onProgramFinish, new Date(finishTime));

                        long fix = finishTime - ((long) source.exitEffectTimeSpan * 1000);
                        timer.schedule(onFinish, new Date(fix));
                        Log.w("PlayerCore", source.name + " [the last] finish at:" + sdf.format(new Date(fix)));
                    } else {
                        long fix = finishTime - ((long) source.exitEffectTimeSpan * 1000);
                        timer.schedule(onFinish, new Date(fix));
                        Log.w("PlayerCore", source.name + " finish at:" + sdf.format(new Date(fix)));
                    }
                }
            }
        }
    }


    /**
     * Removes null entries and schedules that restrict nothing, meaning date type All, time type
     * All and no week filter. The bounds of an All type are cleared first and an empty week filter
     * becomes null, so a schedule with both types All and an empty filter is dropped. Matches are
     * removed after the loop because removing while iterating would throw
     * ConcurrentModificationException.
     */
    public void fixSchedule() {


        List<Schedule> nullList = new ArrayList<>();
        try {
            if (schedules != null) {
                for (Schedule schedule : schedules) {
                    if (schedule == null) {
                        nullList.add(schedule);
                        continue;
                    }
                    if (schedule.dateType == DateType.All) {
                        schedule.endDate = null;
                        schedule.startDate = null;
                    }

                    if (schedule.timeType == TimeType.All) {
                        schedule.endTime = null;
                        schedule.startTime = null;
                    }
                    if (schedule.weekFilter != null && schedule.weekFilter.size() < 1) {
                        schedule.weekFilter = null;
                    }

                    if ((schedule.dateType == DateType.All)
                            && (schedule.timeType == TimeType.All)
                            && (schedule.weekFilter == null)) {
                        nullList.add(schedule);
                    }
                }
            }
            // List.remove drops the first equal element, so each collected entry, null ones
            // included, removes exactly one occurrence.
            for (Schedule schedule : nullList) {
                schedules.remove(schedule);
            }
            nullList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For version 2, every source gets the program's width and height, and playTime becomes a
     * running sum: the first source gets 0, and each next one gets the previous playTime plus the
     * previous timeSpan plus its own paddingBefore. For example, timeSpans 10 and 5 with
     * paddingBefore 2 on the second give playTimes 0 and 12.
     */
    public void versionCast() {
        if (layers == null || layers.size() < 1)
            return;

        if (version == 2) {
            for (int layerStopIndex = 0; layerStopIndex < layers.size(); layerStopIndex++) {
                Layer layer = layers.get(layerStopIndex);

                for (int sourceStopIndex = 0; sourceStopIndex < layer.sources.size(); sourceStopIndex++) {
                    layer.sources.get(sourceStopIndex).height = this.height;
                    layer.sources.get(sourceStopIndex).width = this.width;

                    if (sourceStopIndex == 0) {
                        layer.sources.get(sourceStopIndex).playTime = 0;
                    } else {
                        layer.sources.get(sourceStopIndex).playTime = layer.sources.get(sourceStopIndex - 1).playTime
                                + layer.sources.get(sourceStopIndex - 1).timeSpan + layer.sources.get(sourceStopIndex).paddingBefore;
                    }
                }
            }
        }

        // layer sort.
        for (int layerStopIndex = 0; layerStopIndex < layers.size(); layerStopIndex++) {

            // begin layer sort.
            final int dealSourceCount = layers.get(layerStopIndex).sources.size();
            // Bubble sort by ascending playTime for every version. It swaps only on strictly
            // greater values, so sources with equal playTime keep their order; later steps rely on
            // each layer's last source being the one that starts latest.
            for (int iOne = 0; iOne < dealSourceCount; iOne++) {
                for (int iTwo = 0; iTwo < (dealSourceCount - iOne - 1); iTwo++) {
                    if (layers.get(layerStopIndex).sources.get(iTwo).playTime > layers.get(layerStopIndex).sources.get(iTwo + 1).playTime) {
                        Source pOneTemp = layers.get(layerStopIndex).sources.get(iTwo);

                        layers.get(layerStopIndex).sources.set(iTwo, layers.get(layerStopIndex).sources.get(iTwo + 1));
                        layers.get(layerStopIndex).sources.set(iTwo + 1, pOneTemp);
                    }
                }
            }
        }// end layer sort.
    }

    /**
     * 将结束时间最晚的素材标记为最后一个素材.
     */
    public void LastSource() {
        if (layers == null || layers.size() < 1)
            return;

        int layerIndex = 0;
        int sourceIndex = 0;
        int sourceEnd = 0;

        for (int i = 0; i < layers.size(); i++) {
            for (int j = 0; j < layers.get(i).sources.size(); j++) {
                int temp = layers.get(i).sources.get(j).playTime + layers.get(i).sources.get(j).timeSpan;
                // The strict comparison keeps the first source found among ties; if no source ends
                // after 0, the marker lands on the first source of layer 0.
                if (temp > sourceEnd) {
                    sourceEnd = temp;
                    layerIndex = i;
                    sourceIndex = j;
                }
            }
        }
        // The marker overwrites whatever size the source held; screen compares against it to
        // decide where the program-finish message goes.
        layers.get(layerIndex).sources.get(sourceIndex).size = THE_LAST_SOURCE;
    }

    /**
     * 动态更新温度.
     *
     * @param ext_temp 温度.
     */
    public void updateExtTemp(float ext_temp) {
        if (layers == null) return;
        try {
            Source source;
            for (int i = 0; i < layers.size(); i++) {
                for (int j = 0; j < layers.get(i).sources.size(); j++) {
                    source = layers.get(i).sources.get(j);
                    try {
                        // getClass().equals matches only exact MultiLineTextSource instances, not
                        // subclasses. Each source has its own try, so a failure such as a null web
                        // view doesn't stop the rest.
                        if (source.getClass().equals(MultiLineTextSource.class)) {
                            MultiLineTextSource mlts = (MultiLineTextSource) source;
                            mlts.webView.loadUrl("javascript:updateTemperature(" + ext_temp + ")");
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


    /**
     * 获取节目最长时长.
     *
     * @return long 毫秒.
     */
    @JsonIgnore
    public long LongestLayer() {
        // Same scan as findLongestLayer, but it stores nothing and returns milliseconds: a latest
        // end of 45 s returns 45000, and null, empty or source-less layers give 0.
        if (layers == null || layers.size() < 1)
            return 0;

        int temp = 0;
        int playTime;
        int timeSpan;
        for (int i = 0; i < layers.size(); i++) {
            int size = layers.get(i).sources.size() - 1;
            if (size >= 0) {
                playTime = layers.get(i).sources.get(size).playTime;
                timeSpan = layers.get(i).sources.get(size).timeSpan;
                if (temp <= playTime + timeSpan)
                    temp = playTime + timeSpan;
            }
        }

        return temp * 1000;// 1000毫秒为1秒.
    }


    /**
     * 动态更新
     *
     * @param humidity 湿度.
     */
    public void updateHumidity(float humidity) {
        if (layers == null) return;

        Source source;
        for (int i = 0; i < layers.size(); i++) {
            for (int j = 0; j < layers.get(i).sources.size(); j++) {
                source = layers.get(i).sources.get(j);
                try {
                    if (source.getClass().equals(MultiLineTextSource.class)) {
                        MultiLineTextSource mlts = (MultiLineTextSource) source;
                        // The float is written unquoted, so the page gets a number, whereas
                        // updateSensorData passes each value as a quoted string.
                        mlts.webView.loadUrl("javascript:updateHumidity(" + humidity + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 动态更新天气.
     */
    public void updateWeather(String jsonObject) {
        if (layers == null) return;

        Source source;
        for (int i = 0; i < layers.size(); i++) {
            for (int j = 0; j < layers.get(i).sources.size(); j++) {
                source = layers.get(i).sources.get(j);
                try {
                    if (source.getClass().equals(BaiduWeatherSource.class)) {
                        BaiduWeatherSource weatherSource = (BaiduWeatherSource) source;
                        // The argument is inserted as written, so jsonObject must be a valid
                        // JavaScript expression such as an object literal; only exact
                        // BaiduWeatherSource instances receive it.
                        weatherSource.webView.loadUrl(String.format("javascript:updateWeather(%s)", jsonObject));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pushes seven readings into every exact MultiLineTextSource, each wrapped in double quotes so
     * the page receives strings; a failure on one source doesn't stop the others.
     */
    public void updateSensorData(SensorData data) {
        if (layers == null) return;
        Source source;
        try {
            for (int i = 0; i < layers.size(); i++) {
                for (int j = 0; j < layers.get(i).sources.size(); j++) {
                    source = layers.get(i).sources.get(j);
                    try {
                        if (source.getClass().equals(MultiLineTextSource.class)) {
                            MultiLineTextSource ms = (MultiLineTextSource) source;
                            Log.i("yzd", "javascript:updateTemperature(\"" + data.t + "\")");
                            ms.webView.loadUrl("javascript:updateTemperature(\"" + data.t + "\")");
                            Log.i("yzd", "javascript:updateHumidity(\"" + data.h + "\")");
                            ms.webView.loadUrl("javascript:updateHumidity(\"" + data.h + "\")");
                            Log.i("yzd", "javascript:updateWindSpeed(\"" + data.ws + "\")");
                            ms.webView.loadUrl("javascript:updateWindSpeed(\"" + data.ws + "\")");
                            Log.i("yzd", "javascript:updateWindDirection(\"" + data.wd + "\")");
                            ms.webView.loadUrl("javascript:updateWindDirection(\"" + data.wd + "\")");
                            Log.i("yzd", "javascript:updateNoiseSound(\"" + data.ns + "\")");
                            ms.webView.loadUrl("javascript:updateNoiseSound(\"" + data.ns + "\")");
                            Log.i("yzd", "javascript:updatePM2(\"" + data.pm2 + "\")");
                            ms.webView.loadUrl("javascript:updatePM2(\"" + data.pm2 + "\")");
                            Log.i("yzd", "javascript:updatePM10(\"" + data.pm10 + "\")");
                            ms.webView.loadUrl("javascript:updatePM10(\"" + data.pm10 + "\")");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
