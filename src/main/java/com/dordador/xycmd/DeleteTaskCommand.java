/*
 * Wipes all stored programs, tasks, departments and logs, plus the downloaded program folders, on
 * a background thread, and replies at once that the command was received. The reply therefore does
 * not report whether the wipe succeeded; failures are only logged.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dordador.dataStorage.DataStorage;
import com.dordador.screen.UberActivity;
import com.dordador.service.TaskService;
import com.dordador.util.Servant;

import java.io.File;

import org.json.JSONObject;

public class DeleteTaskCommand extends CommandBase {

    @Override
    public String execute(final Context context) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("_type", "DataCallback");

        // The wipe runs off the calling thread, so execute returns before any data is removed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // TaskService.leaveMoment stays true for the whole wipe and is set back to
                    // false afterwards, both on success and after a caught exception.
                    TaskService.leaveMoment = true;
                    Log.i("UBer", "to delete task");

                    UberActivity aty = UberActivity.getMe();

                    // Playback is interrupted and the activity's program list is emptied before
                    // the stored data is removed; when no activity exists, only the storage and
                    // file cleanup runs.
                    if (aty != null) {
                        aty.interruptProgram();
                        aty.clearPrograms();

                        Log.i("UBer", "DeleteTask interruptProgram");
                    } else {
                        Log.i("UBer", "UBer activity is null");
                    }

                    DataStorage.getDataStorage(context.getApplicationContext()).clearPrograms();
                    DataStorage.getDataStorage(context.getApplicationContext()).clearGpsPrograms();
                    DataStorage.getDataStorage(context.getApplicationContext()).clearUSBprogram(context.getApplicationContext());
                    DataStorage.getDataStorage(context.getApplicationContext()).removeAllDepartmentsFromDB();
                    DataStorage.getDataStorage(context.getApplicationContext()).removeAllLogFromDB();

                    Servant.playerMemo(context, "call clearUpAll() from delete task command");
                    DataStorage.getDataStorage(context.getApplicationContext()).clearUpAll();
                    DataStorage.getDataStorage(context.getApplicationContext()).removeAllTask();

                    //delete all downloaded program data
                    DataStorage.RecursionDeleteFile(new File(Environment.getExternalStorageDirectory()
                            .getAbsoluteFile() + "/xixunprograms"));
                    String usb_path = "";
                    // The USB program folder lives under internal app storage when external
                    // storage is unavailable and under the external save path otherwise; it is
                    // deleted only if present.
                    if (!Servant.externalMemoryAvailable()) {
                        usb_path = Servant.getSavePathInternal(context) + "usbProgram";

                    } else {
                        usb_path = Servant.getSavePathExternal() + "usbProgram";
                    }
                    File fileUsb = new File(usb_path);
                    if (fileUsb.exists()) {
                        DataStorage.RecursionDeleteFile(fileUsb);
                    }
                    Log.i("UBer", "delete task OK");
                } catch (Exception ep) {
                    Log.i("UBer", "to delete task ERROR:" + ep.getMessage());
                    ep.printStackTrace();
                }
                TaskService.leaveMoment = false;
            }
        }).start();

        jo.put("result", "received command");

        return jo.toString();
    }
}
