/*
 * Runs the player's background services as one lazily created instance. The constructor registers
 * two broadcast receivers and reads pause settings, and startTask launches worker threads. These
 * threads upload playback logs over HTTP, serve tasks on one socket, look for a USB program, keep
 * UberActivity in front, and accept remote program-selection frames on a second socket. The
 * threads share the exit flag, the DataStorage handle and static fields such as pauseTask,
 * usbProgram and rcProgramIndex. Frames arriving over TCP are reassembled by ChipData into Packets
 * and passed to remoteControlProgram, which updates rcProgramIndex and posts a message to
 * UberActivity's handler.
 */
package com.dordador.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dordador.contract.model.FilterType;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.Schedule;
import com.dordador.contract.yzd.ITaskService;
import com.dordador.dataStorage.DataStorage;
import com.dordador.screen.UberActivity;
import com.dordador.util.Configurations;
import com.dordador.util.HmacMD5;
import com.dordador.util.LogData;
import com.dordador.util.SourceLogData;
import com.dordador.util.SourceLogRecord;
import com.dordador.util.UberLogData;
import com.dordador.util.UberLogRecord;
import com.dordador.util.Servant;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskService implements ITaskService {
    private static final int MSG_FINISH = 2020202023;
    private static final int MSG_PLAY = 2020202021;
    /**
     * Message code that remoteControlProgram posts to UberActivity's handler, with rcProgramIndex
     * as arg1.
     */
    private static final int MSG_PROGRAM_FINISH_AND_STOP = 111111121;
    /**
     * Set in the constructor from the "addPause" setting: true only when that value equals "true".
     */
    public static boolean addBlock;
    private static TaskService instance;
    public static boolean leaveMoment;
    /**
     * While true, CheckUSBThread idles in one-second steps instead of probing the disk; the
     * constructor sets it to false.
     */
    public static boolean pauseTask;
    /**
     * Zero-based program index chosen by remote control; -8 is the reset value, and while it
     * holds, step requests (-2 and -3) are ignored.
     */
    public static int rcProgramIndex;
    /**
     * Written by CheckUSBThread, either from DataStorage or from the mounted disk; a non-null
     * value is announced by broadcast.
     */
    public static Program usbProgram;
    /**
     * Polled by the log upload threads and the program-selection server and connection loops; once
     * it is true they leave their loops, but CheckUSBThread and DaemonThread never read it.
     */
    boolean exit;
    public Context context = null;
    public DataStorage data;
    public String rs_tag = "TaskService";
    private TaskMessageReceiver recv;
    private RemoteControlReceiver recv_rc;
    /**
     * Stops remoteControlProgram from posting again until a request changes the index: it is set
     * true after a post and cleared on every accepted change.
     */
    public boolean triggered = false;

    /**
     * Waits ten seconds, then uses a program already stored in DataStorage if there is one,
     * broadcasts once and ends. Otherwise it loops for the life of the process, probing for a
     * mounted USB disk whenever pauseTask is false.
     */
    private class CheckUSBThread extends Thread {
        private CheckUSBThread() {
        }

        @Override
        public void run() {
            try {
                // The startup delay gives storage and the mount a chance to settle; an interrupt
                // only shortens the wait.
                Thread.sleep(10000);
            } catch (Exception e) {
            }
            TaskService.usbProgram = TaskService.this.data.getUSBProgram();
            if (TaskService.usbProgram != null) {
                Log.i("UBer", "it has usb program");
                Intent intent = new Intent();
                intent.setAction("com.dordador.usb.program.ok");
                intent.setPackage("com.dordador.xixunplayer");
                TaskService.this.context.sendBroadcast(intent);
                return;
            }
            while (true) {
                if (TaskService.pauseTask) {
                    Log.i("Check USB", "pause: " + TaskService.pauseTask);
                    try {
                        sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The password is re-read on every pass, so a changed "USBProgramPwd" setting
                    // applies without restarting the thread; an empty value falls back to a
                    // built-in default.
                    String psw = Configurations.getConfigurations(TaskService.this.context).getValue("USBProgramPwd");
                    if (psw.equals("")) {
                        psw = "888";
                    }
                    if (Servant.CheckUDisk() == Servant.USBStatus.USB_MOUNT) {
                        // A program read from the disk wins, and DataStorage is only the fallback
                        // when reading it fails and yields null.
                        TaskService.usbProgram = Servant.getProgramFromUSB(TaskService.this.context, psw);
                        if (TaskService.usbProgram == null) {
                            TaskService.usbProgram = TaskService.this.data.getUSBProgram();
                        }
                        if (TaskService.usbProgram != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.dordador.usb.program.ok");
                            intent2.setPackage("com.dordador.xixunplayer");
                            TaskService.this.context.sendBroadcast(intent2);
                        }
                    } else {
                        // The one-second sleep paces polling only while no disk is mounted.
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reassembles frames from a byte stream that can split or join them across reads. Each process
     * call appends new bytes and returns at most one complete Packet, keeping any bytes after it
     * for the next call. Callers drain it by calling process with length 0 until it returns null.
     */
    class ChipData {
        private byte[] data;
        private int len;

        public ChipData() {
            clear();
        }

        public void clear() {
            this.data = null;
            this.len = 0;
        }

        // Frame: 0x7E 0x7E 0x55 header, type at +3, big-endian payload length at +8..+11, payload from +12
        public Packet process(byte[] buffer, int len) {
            // The first branch starts a fresh buffer and the second copies old and new bytes into
            // a larger array; with len 0 the buffered bytes stay the same.
            int i;
            if (this.data == null) {
                this.data = new byte[len];
                for (i = 0; i < len; i++) {
                    this.data[i] = buffer[i];
                }
                this.len = len;
            } else {
                byte[] tmp = new byte[(this.len + len)];
                for (i = 0; i < this.len; i++) {
                    tmp[i] = this.data[i];
                }
                for (i = 0; i < len; i++) {
                    tmp[this.len + i] = buffer[i];
                }
                this.data = tmp;
                this.len += len;
            }
            // p scans forward for the header; bytes before a header are only dropped once a frame
            // is taken or tmp replaces the buffer.
            int p = 0;
            while (p < this.len) {
                byte[] tmp;
                try {
                    // If a 126 byte sits in one of the last two positions, the look-ahead reads
                    // past the end and the catch drops the whole buffer. If the scan ends without
                    // that, the buffer is kept unchanged and null is returned at the end.
                    if (this.data[p] != 126 || this.data[p + 1] != 126 || this.data[p + 2] != 85) {
                        p++;
                        continue;
                    }
                    // tmp holds everything from the header onward and becomes the buffer when the
                    // frame is not yet complete or cannot be parsed.
                    tmp = new byte[(this.len - p)];
                } catch (Exception e) {
                    this.data = null;
                    this.len = 0;
                    return null;
                }
                try {
                    for (i = 0; i < this.len - p; i++) {
                        tmp[i] = this.data[p + i];
                    }
                    // With fewer than 12 bytes after the header, these reads throw, and the catch
                    // keeps tmp so the next read can complete the header. For example, an 8-byte
                    // buffer holding only the header and five bytes is kept whole.
                    byte[] t_data = new byte[]{this.data[p + 8], this.data[p + 9], this.data[p + 10], this.data[p + 11]};
                    int payloadLen = TaskService.byteArrayToInt(t_data);
                    // Rejects a negative length, or one for which p + payloadLen + 12 would
                    // overflow int; stepping one byte resumes the search for another header.
                    if (payloadLen < 0 || payloadLen > Integer.MAX_VALUE - 12 - p) {
                        p++;
                        continue;
                    }
                    // Incomplete frame: with p = 0, payloadLen = 100 and 60 buffered bytes, 112 >
                    // 60, so the bytes from the header onward are kept and null is returned.
                    if (p + payloadLen + 12 > this.len) {
                        this.data = tmp;
                        this.len = this.data.length;
                        return null;
                    }
                    // Example: a frame at p = 2 with payloadLen 4 in a 20-byte buffer yields
                    // payload bytes 14..17, and the buffer shrinks to bytes 18..19.
                    Packet packet = new Packet();
                    packet.type = this.data[p + 3];
                    packet.len = payloadLen;
                    packet.data = new byte[payloadLen];
                    for (int j = 0; j < payloadLen; j++) {
                        packet.data[j] = this.data[j + p + 12];
                    }
                    // keep the bytes after this frame: the start of the next one
                    this.data = Arrays.copyOfRange(this.data, p + payloadLen + 12, this.len);
                    this.len = this.data.length;
                    return packet;
                } catch (Exception e) {
                    this.data = tmp;
                    this.len = tmp.length;
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Serves one accepted connection. It reads up to 1024 bytes at a time into buff, feeds them to
     * its own ChipData and acts on each complete packet.
     */
    class DemandProgramService implements Runnable {
        private byte[] buff = new byte[1024];
        private ChipData chipData = new ChipData();
        private InputStream input = null;
        private Socket socket;

        public DemandProgramService(Socket s) {
            this.socket = s;
            try {
                this.input = this.socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                while (!TaskService.this.exit) {
                    // Only the first len bytes of buff are used, so the stale tail of buff from
                    // earlier reads is never appended.
                    Packet p = this.chipData.process(this.buff, this.input.read(this.buff));
                    // Passing length 0 makes process add nothing and just try to cut the next
                    // frame from bytes already buffered, so several frames in one read are all
                    // handled.
                    for (; p != null; p = this.chipData.process(this.buff, 0)) {
                        Log.i("yzd", "demand program index " + p.type);
                        // Only packets whose type byte is -105 act. Their first four payload bytes
                        // form a big-endian index, and a shorter payload throws, which ends this
                        // connection through the catch.
                        if (p.type == -105) {
                            int index = TaskService.byteArrayToInt(p.data);
                            Log.i("TaskService", "demand program code:" + index);
                            // Goes through CreateTaskService, which returns the existing instance,
                            // so the same rcProgramIndex and triggered state are updated.
                            TaskService.CreateTaskService(TaskService.this.context).remoteControlProgram(index);
                        }
                    }
                }
                // Reached only after exit turns true; a read error or end of stream leaves through
                // the catch instead.
                this.input.close();
                this.socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the socket on every path; closing an already closed
                // Socket has no effect.
                try {
                    this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listens on TCP port 31299 and hands each accepted socket to a DemandProgramService on a
     * cached thread pool, so connections are served concurrently. If the port cannot be bound, the
     * thread ends and no selections are received.
     */
    private class DemandProgram extends Thread {
        private static final int PORT = 31299;
        private ExecutorService mExecutorService;
        private ServerSocket server;

        private DemandProgram() {
            this.server = null;
            this.mExecutorService = null;
        }

        @Override
        public void run() {
            try {
                this.server = new ServerSocket(PORT);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            this.mExecutorService = Executors.newCachedThreadPool();
            // accept blocks, so exit is only checked again after the next connection arrives or
            // accept fails.
            while (!TaskService.this.exit) {
                try {
                    Socket socket = this.server.accept();
                    this.mExecutorService.execute(new DemandProgramService(socket));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * After a ten-second start delay, checks every three seconds whether UberActivity is missing
     * or not in front, and starts it if so. It does this unless the "pauseplayer" setting is
     * "true", and it loops for the life of the process.
     */
    private class DaemonThread extends Thread {
        private DaemonThread() {
        }

        @Override
        public void run() {
            Log.i("UBer", "start checking top activity thread");
            try {
                sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (true) {
                try {
                    sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!Configurations.getConfigurations(TaskService.this.context).getValue("pauseplayer").equals("true")) {
                    try {
                        UberActivity act = UberActivity.getMe();
                        if (act == null || !act.bFront) {
                            Intent intent = new Intent(TaskService.this.context, UberActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from a context that is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            TaskService.this.context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One frame taken out by ChipData: type is the signed byte at header offset 3, and len equals
     * data.length.
     */
    class Packet {
        public byte[] data;
        public int len;
        public byte type;

        Packet() {
        }
    }

    /**
     * Runs the task socket server for port 3333 on this thread, so the server's listen loop does
     * not block the caller of startTask.
     */
    private class RecvTaskThread extends Thread {
        private RecvTaskThread() {
        }

        @Override
        public void run() {
            new TaskSocketServer(TaskService.this.context, 3333).listen();
        }
    }

    /**
     * Uploads playback log rows in batches to the "uploadurl" setting. Each pass re-reads the
     * settings, so URL and interval changes apply without a restart.
     */
    private class UploadLogThread extends Thread {
        String encoding;
        int interval;
        String upurl;

        private UploadLogThread() {
            this.upurl = "";
            // Five minutes until the first pass sets it from the "interval" setting.
            this.interval = 300000;
            this.encoding = "";
        }

        @Override
        public void run() {
            // Despite its name, this holds the date_start value of the last row in the batch,
            // which is passed to removeUploadedLog after a successful upload.
            long lastLogId = 0;
            try {
                sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            List<LogData> logs = new ArrayList();
            while (!TaskService.this.exit) {
                logs.clear();
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                Configurations configurations = Configurations.getConfigurations(TaskService.this.context);
                this.upurl = configurations.getValue("uploadurl");
                // With no URL configured, nothing is read and the thread checks again after a
                // minute.
                if (this.upurl == null || this.upurl.equals("")) {
                    try {
                        sleep(60000);
                        Log.i("yzdlog", "log url is null");
                    } catch (Exception e) {
                    }
                } else {
                    this.encoding = configurations.getValue("encoding");
                    try {
                        // The setting is in minutes, so "5" gives 300000 ms. A missing or
                        // non-numeric value makes parseInt throw, and the fallback is 180000 ms
                        // (three minutes).
                        this.interval = Integer.parseInt(configurations.getValue("interval")) * 60000;
                    } catch (Exception e) {
                        this.interval = 180000;
                    }
                    Log.i("yzdlog", "exist count " + TaskService.this.data.getCountsPlayingLog());
                    // The count of this batch is compared with 30 below to decide whether more
                    // rows may still be waiting.
                    Cursor c = TaskService.this.data.getCountPlayingLog(30);
                    if (c != null) {
                        try {
                            int counts = c.getCount();
                            Log.i("yzdlog", "get log count " + counts);
                            int id_programType = c.getColumnIndex("program_type");
                            int id_id = c.getColumnIndex("program_id");
                            int id_name = c.getColumnIndex("program_name");
                            int id_date = c.getColumnIndex("date_start");
                            int id_timespan = c.getColumnIndex("time_span");
                            int id_gps_lng = c.getColumnIndex("gps_lng");
                            int id_gps_lat = c.getColumnIndex("gps_lat");
                            // On an empty cursor, moveToLast fails and getLong throws; the catch
                            // closes the cursor and waits two seconds.
                            c.moveToLast();
                            lastLogId = c.getLong(id_date);
                            c.moveToFirst();
                            while (!c.isLast()) {
                                String program_type = c.getString(id_programType);
                                String id = c.getString(id_id);
                                String name = c.getString(id_name);
                                long date = c.getLong(id_date);
                                int timespan = c.getInt(id_timespan);
                                double d_lng = c.getDouble(id_gps_lng);
                                double d_lat = c.getDouble(id_gps_lat);
                                logs.add(new LogData(program_type, id, name, timespan, date, d_lng, d_lat));
                                c.moveToNext();
                            }
                            c.close();
                            if (logs.size() > 0) {
                                Response resp = TaskService.this.post(this.upurl, gson.toJson(logs), this.encoding);
                                resp.body().close();
                                if (resp == null || !resp.isSuccessful()) {
                                    Log.i("yzdlog", "upload logs failed:" + resp.message());
                                    sleep(10000);
                                } else {
                                    Log.i("yzdlog", "upload logs ok");
                                    TaskService.this.data.removeUploadedLog(lastLogId);
                                    // After a successful upload, fewer than 30 rows means the
                                    // backlog is drained, so the thread waits the full interval;
                                    // otherwise it fetches the next batch after one second.
                                    if (counts < 30) {
                                        sleep(this.interval);
                                    } else {
                                        sleep(1000);
                                    }
                                }
                            } else {
                                Log.i("yzdlog", "logs.size == 0");
                            }
                        } catch (Exception e) {
                            // Any failure, from the cursor or the HTTP call, closes the cursor and
                            // backs off for two seconds before the next pass.
                            if (c != null) {
                                c.close();
                            }
                            e.printStackTrace();
                            try {
                                sleep(2000);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same batching loop as UploadLogThread, but for resource log rows sent to the "resource_url"
     * setting. Each batch is wrapped with the card id and the device time, signed, and sent
     * through postResourceLog.
     */
    private class UploadSourceLogThread extends Thread {
        String sign;
        String upurl;
        int interval;

        private UploadSourceLogThread() {
            this.interval = 300000;
            this.upurl = "";
            this.sign = "";
        }

        @Override
        public void run() {
            long lastLogId = 0;
            List<SourceLogRecord> data = new ArrayList();
            try {
                sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            String cardID = Servant.getCardId();
            // Called once at thread start, before any upload.
            TaskService.this.data.removeMonthAgoLog();
            while (true) {
                if (TaskService.this.exit) {
                    break;
                }
                data.clear();
                Configurations configurations = Configurations.getConfigurations(TaskService.this.context);
                this.upurl = configurations.getValue("resource_url");
                if (this.upurl == null || this.upurl.equals("")) {
                    try {
                        sleep(60000);
                        Log.i("yzdlog", "upload resource log url is null");
                    } catch (Exception e) {
                    }
                } else {
                    Log.i("yzdlog", "resource log url:" + this.upurl);
                    try {
                        this.interval = Integer.parseInt(configurations.getValue("interval")) * 60000;
                    } catch (Exception e) {
                        this.interval = 180000;
                    }
                    Cursor c = TaskService.this.data.getCountResourceLog(30);
                    if (c != null) {
                        try {
                            int counts = c.getCount();
                            int id_programId = c.getColumnIndex("program_id");
                            int id_fileId = c.getColumnIndex("file_id");
                            int id_timespan = c.getColumnIndex("time_span");
                            int id_date = c.getColumnIndex("date_start");
                            int id_gps_lng = c.getColumnIndex("gps_lng");
                            int id_gps_lat = c.getColumnIndex("gps_lat");
                            c.moveToLast();
                            lastLogId = c.getLong(id_date);
                            c.moveToFirst();
                            while (!c.isLast()) {
                                String programId = c.getString(id_programId);
                                String fileId = c.getString(id_fileId);
                                double d_lng = c.getDouble(id_gps_lng);
                                double d_lat = c.getDouble(id_gps_lat);
                                long date = c.getLong(id_date);
                                int timespan = c.getInt(id_timespan);
                                data.add(new SourceLogRecord(programId, fileId, date, timespan, d_lng, d_lat));
                                c.moveToNext();
                            }
                            c.close();
                            if (data.size() <= 0) {
                                continue;
                            } else {
                                long devtime = System.currentTimeMillis();
                                // devtime is taken at send time, so the signature covers the same
                                // timestamp that goes out in the body.
                                String jsonData = gson.toJson(new SourceLogData(cardID, devtime, data));
                                // The signature is computed over this exact JSON string, so the
                                // body sent must be jsonData itself and not a fresh serialization.
                                this.sign = HmacMD5.genHMAC(jsonData, null);
                                Log.i("yzdlog", "sign length " + this.sign.length());
                                Response resp = TaskService.this.postResourceLog(this.upurl, jsonData, this.sign);
                                resp.body().close();
                                if (resp == null || !resp.isSuccessful()) {
                                    Log.i("yzdlog", "upload logs failed:" + resp.message());
                                    sleep(10000);
                                } else {
                                    Log.i("yzdlog", "upload resource logs ok");
                                    // After success, rows up to lastLogId (a date_start value) are
                                    // removed, and pacing follows the same under-30 rule as
                                    // UploadLogThread.
                                    TaskService.this.data.removeUploadedSourceLog(lastLogId);
                                    if (counts < 30) {
                                        sleep(this.interval);
                                    } else {
                                        sleep(1000);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                sleep(2000);
                                if (c != null) {
                                    c.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same batching loop for task log rows, posted to the "uploadurl" setting through post. The
     * Card-Id header and the body both carry the card id.
     */
    private class UploadUberLogThread extends Thread {
        int interval;
        String upurl;

        private UploadUberLogThread() {
            this.upurl = "";
            this.interval = 300000;
        }

        @Override
        public void run() {
            long lastLogId = 0;
            List<UberLogRecord> data = new ArrayList();
            try {
                sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            String cardID = Servant.getCardId();
            TaskService.this.data.removeMonthAgoLog();
            while (true) {
                if (TaskService.this.exit) {
                    break;
                }
                data.clear();
                Configurations configurations = Configurations.getConfigurations(TaskService.this.context);
                this.upurl = configurations.getValue("uploadurl");
                if (this.upurl == null || this.upurl.equals("")) {
                    try {
                        sleep(60000);
                        Log.i("yzdlog", "upload uber log url is null");
                    } catch (Exception e) {
                    }
                } else {
                    Log.i("yzdlog", "uber log url:" + this.upurl);
                    try {
                        this.interval = Integer.parseInt(configurations.getValue("interval")) * 60000;
                    } catch (Exception e) {
                        this.interval = 180000;
                    }
                    Cursor c = TaskService.this.data.getCountUberLog(30);
                    if (c != null) {
                        try {
                            int counts = c.getCount();
                            int id_taskId = c.getColumnIndex("task_id");
                            int id_taskName = c.getColumnIndex("task_name");
                            int id_programType = c.getColumnIndex("program_type");
                            int id_programId = c.getColumnIndex("program_id");
                            int id_programName = c.getColumnIndex("program_name");
                            int id_sourceId = c.getColumnIndex("source_id");
                            int id_dateStart = c.getColumnIndex("date_start");
                            int id_timeSpan = c.getColumnIndex("time_span");
                            int id_createAt = c.getColumnIndex("create_at");
                            int id_lng = c.getColumnIndex("gps_lng");
                            int id_lat = c.getColumnIndex("gps_lat");
                            c.moveToLast();
                            lastLogId = c.getLong(id_dateStart);
                            c.moveToFirst();
                            while (!c.isLast()) {
                                String taskId = c.getString(id_taskId);
                                String taskName = c.getString(id_taskName);
                                String programType = c.getString(id_programType);
                                String programId = c.getString(id_programId);
                                String programName = c.getString(id_programName);
                                String sourceId = c.getString(id_sourceId);
                                long startAt = c.getLong(id_dateStart);
                                // time_span is read as int and widened to long to fit
                                // UberLogRecord.
                                long timeSpan = c.getInt(id_timeSpan);
                                long createAt = c.getLong(id_createAt);
                                double lng = c.getDouble(id_lng);
                                double lat = c.getDouble(id_lat);
                                // Every record carries the fixed type string "UberProgramTask"
                                // along with the card id read once at thread start.
                                data.add(new UberLogRecord(cardID, "UberProgramTask", taskId, taskName, programType, programId, programName, sourceId, startAt, timeSpan, createAt, lng, lat));
                                c.moveToNext();
                            }
                            c.close();
                            if (data.size() <= 0) {
                                continue;
                            } else {
                                String jsonData = gson.toJson(new UberLogData(cardID, System.currentTimeMillis(), data));
                                Response resp = TaskService.this.post(this.upurl, jsonData, "");
                                resp.body().close();
                                if (resp == null || !resp.isSuccessful()) {
                                    Log.i("yzdlog", "upload logs failed:" + resp.message());
                                    sleep(10000);
                                } else {
                                    Log.i("yzdlog", "upload uber logs ok");
                                    TaskService.this.data.removeUploadedUberLog(lastLogId);
                                    if (counts < 30) {
                                        sleep(this.interval);
                                    } else {
                                        sleep(1000);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                sleep(2000);
                                if (c != null) {
                                    c.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Private so that only CreateTaskService builds it; the receivers are built on the application
     * context so they outlive the context passed in.
     */
    private TaskService(Context c) {
        this.context = c;
        this.data = DataStorage.getDataStorage(this.context);
        this.recv = new TaskMessageReceiver(c.getApplicationContext());
        this.recv.registerActions();
        this.recv_rc = new RemoteControlReceiver(c.getApplicationContext());
        this.recv_rc.registerActions();
        Configurations config = Configurations.getConfigurations(this.context);
        if (config.getValue("pauseplayer").equals("true")) {
            pauseTask = false;
        } else {
            pauseTask = false;
        }
        // Any value other than "true", including an empty one, leaves addBlock false.
        if (config.getValue("addPause").equals("true")) {
            addBlock = true;
        } else {
            addBlock = false;
        }
        leaveMoment = false;
    }

    /**
     * The first call's context is kept for the life of the instance, and the context given to
     * later calls is ignored.
     */
    public static TaskService CreateTaskService(Context c) {
        if (instance == null) {
            instance = new TaskService(c);
        }
        return instance;
    }

    /**
     * Big-endian: {0x00, 0x00, 0x01, 0x02} gives 258. The & 255 masks stop signed bytes from
     * sign-extending; at least four bytes are needed, and bytes past index 3 are ignored.
     */
    public static int byteArrayToInt(byte[] b) {
        return (((b[3] & 255) | ((b[2] & 255) << 8)) | ((b[1] & 255) << 16)) | ((b[0] & 255) << 24);
    }

    /**
     * Maps a request code onto rcProgramIndex. 0 resets it to -8 and stores "0" as
     * "remoteControlCode"; -2 adds one and -3 subtracts one unless the index is -8; 1..99 selects
     * index - 1, so 5 gives 4. Any other code changes nothing, and no upper or lower bound is
     * enforced here.
     */
    public void remoteControlProgram(int index) {
        if (index == 0) {
            rcProgramIndex = -8;
            this.triggered = false;
            Configurations.getConfigurations(this.context).setValue("remoteControlCode", index + "");
        } else if (index != -2) {
            if (index != -3) {
                if (index > 0 && index < 100) {
                    rcProgramIndex = index - 1;
                    Log.i("TaskService", "rcProgramIndex:" + rcProgramIndex);
                    this.triggered = false;
                }
            } else if (rcProgramIndex != -8) {
                rcProgramIndex--;
                this.triggered = false;
            }
        } else if (rcProgramIndex != -8) {
            rcProgramIndex++;
            this.triggered = false;
        }
        UberActivity act = UberActivity.getMe();
        // A message is posted only if triggered is false and the activity exists. Without an
        // activity, triggered stays false, so the next request posts; an ignored code after a post
        // sends nothing.
        if (!this.triggered && act != null) {
            this.triggered = true;
            act.getHandler().obtainMessage(MSG_PROGRAM_FINISH_AND_STOP, rcProgramIndex, 0).sendToTarget();
        }
    }

    @Override
    public void startTask() {
        new UploadLogThread().start();
        new RecvTaskThread().start();
        new CheckUSBThread().start();
        new DaemonThread().start();
        new DemandProgram().start();
    }

    @Override
    public void stopTask() {
        this.recv.unregisterActions();
        this.recv_rc.unregisterActions();
    }

    /**
     * Returns true for a null or empty list. Otherwise the first entry whose filterType is Week
     * alone decides, through Servant.inWeekFilter; entries of other filter types are skipped, and
     * a list with no Week entry also returns true.
     */
    public boolean monthWeekAdmit(List<Schedule> monthDays) {
        if (monthDays == null || monthDays.size() < 1) {
            return true;
        }
        for (Schedule day : monthDays) {
            if (day.filterType == FilterType.Week) {
                if (Servant.inWeekFilter(day)) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Sends json as a UTF-8 JSON POST with a Card-Id header and a new OkHttpClient each time.
     */
    public Response post(String url, String json, String encoding) throws IOException {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder().header("Card-Id", Servant.getCardId()).url(url).post(body).build();
        Log.i("uber", request.toString());
        Log.i("uber", request.headers().toString());
        // execute is synchronous and blocks the calling thread, so this must run on a worker
        // thread, never on Android's main thread; the caller must close the response body.
        return client.newCall(request).execute();
    }

    /**
     * Same POST as post, but it carries the body signature in the x-body-sig header instead of
     * Card-Id; sign must be computed over exactly this json string.
     */
    public Response postResourceLog(String url, String json, String sign) throws IOException {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(mediaType, json);
        Log.i("uber", body.toString());
        Request request = new Request.Builder().header("x-body-sig", sign).url(url).post(body).build();
        Log.i("uber", request.toString());
        Log.i("uber", json);
        return client.newCall(request).execute();
    }
}
