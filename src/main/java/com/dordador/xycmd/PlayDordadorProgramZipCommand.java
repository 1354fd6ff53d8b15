/*
 * Clears every stored program, GPS program, USB program, department, log and task record and
 * deletes the on-disk program folders, then imports a zip program on a background thread. It
 * answers at once with a Success JSON carrying the command id. TaskService.leaveMoment is true
 * while the cleanup runs and is set back to false just before the import thread starts. The
 * running activity, if there is one, is told to clear and interrupt its programs before storage is
 * touched. A failure anywhere in the cleanup is only printed, so the import still goes ahead.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.contract.model.Program;
import com.dordador.dataStorage.DataStorage;
import com.dordador.screen.UberActivity;
import com.dordador.service.TaskService;
import com.dordador.util.Servant;

import java.io.File;

public class PlayDordadorProgramZipCommand extends CommandBase {

    /**
     * Location of the zip archive handed to Servant.importZipProgram together with password.
     */
    public String path;

    public String password;

    @Override
    public String execute(final Context context) throws Exception {
        Log.i("yzd", "dordador program zip");
        try{
            TaskService.leaveMoment = true;
            UberActivity activity = UberActivity.getMe();
            if(activity!=null){
                activity.clearPrograms();
                activity.interruptProgram();
                Log.i("yzd", "DeleteTask interruptProgram");
            }
            // Waits 600 ms between interrupting the activity and wiping storage, so the wipe does
            // not begin the moment the interrupt is issued.
            Thread.sleep(600);
            DataStorage.getDataStorage(context.getApplicationContext()).clearPrograms();
            DataStorage.getDataStorage(context.getApplicationContext()).clearGpsPrograms();
            DataStorage.getDataStorage(context.getApplicationContext()).clearUSBprogram(context.getApplicationContext());
            DataStorage.getDataStorage(context.getApplicationContext()).removeAllDepartmentsFromDB();
            DataStorage.getDataStorage(context.getApplicationContext()).removeAllLogFromDB();

            Servant.playerMemo(context,"call clearUpAll() from PlayDordadorProgramZipCommand");
            DataStorage.getDataStorage(context.getApplicationContext()).clearUpAll();

            DataStorage.getDataStorage(context.getApplicationContext()).removeAllTask();

            File newDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+  "/xixunprograms");
            DataStorage.RecursionDeleteFile(newDir);

            String localPath;
            // Picks where the usbProgram folder lives: under the app's internal save path when no
            // external memory is available, otherwise under the external save path; the folder is
            // deleted only if it exists.
            if (!Servant.externalMemoryAvailable()){  //如果不存在外部存储
                localPath = Servant.getSavePathInternal(context) + "usbProgram";
            }else{
                localPath = Servant.getSavePathExternal() + "usbProgram";
            }
            File usbFile = new File(localPath);
            if (usbFile.exists())
                DataStorage.RecursionDeleteFile(usbFile);
        }catch (Exception e){
            // Cleanup failures stop the remaining cleanup steps but are only printed, so the flag
            // reset, the import and the Success reply below still happen.
            e.printStackTrace();
        }

        TaskService.leaveMoment = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread, so execute returns before the import finishes; a
                // null result leaves TaskService.usbProgram as it was.
                Program program = Servant.importZipProgram(context, path, password);
                if(program!=null) {
                    // A program named exactly "emergency" also sends the fire-alarm broadcast
                    // before it is stored.
                    if (program.name.equals("emergency")) {
                        Log.i("yzd", "emergency program and send alarm");
                        Intent intent = new Intent();
                        intent.setAction("com.dordador.japan.firealarm");
                        context.sendBroadcast(intent);
                    }
                    TaskService.usbProgram = program;
                }
            }
        }).start();


        ObjectMapper mapper = new ObjectMapper();	//创建一个ObjectMapper实例，生成Json
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
        // Success is reported for this command id whether or not the cleanup or the later import
        // worked.
        return mapper.writeValueAsString(new Success(this.id));    }
}
