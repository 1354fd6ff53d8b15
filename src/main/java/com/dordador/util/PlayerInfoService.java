/*
 * Bound Android service whose binder object lets other processes query and steer the player.
 * Remote calls reach the running screen through UberActivity.getMe() and save settings as strings
 * in Configurations, where isPause later reads back the flag that pausePlayer writes. clearTasks
 * stops playback and then wipes DataStorage and the program folder on external storage.
 * executeJosnCommand parses JSON text with the mapper built in onCreate and returns either the
 * command's own result or an error object.
 */
package com.dordador.util;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.contract.model.Program;
import com.dordador.dataStorage.DataStorage;
import com.dordador.screen.UberActivity;
import com.dordador.service.TaskService;
import com.dordador.xycmd.CommandBase;
import com.dordador.xycmd.TempCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfoService extends Service {
    final String BROAD_CAST_PAUSE_TASK = "com.dordador.yzd.PAUSE";

    /**
     * Same instance is handed to every client in onBind; each method below runs when a remote
     * caller invokes it.
     */
    public PlayerInfo.Stub stub = new PlayerInfo.Stub() {

        @Override
        public String getProgramName() throws RemoteException {
            // A missing activity, a missing program or any thrown exception makes this return ""
            // instead of a program name.
            try {
                UberActivity activity = UberActivity.getMe();
                if (activity != null) {
                    Program program = activity.getProgram();
                    if (program != null) {
                        return program.name;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public String getVersion() throws RemoteException {
            return Configurations
                    .getConfigurations(getApplicationContext())
                    .getValue("playerVersion");
        }

        @Override
        public void playInsertTask(String uTaskId) throws RemoteException {
        }

        @Override
        public void stopInsertTask(String uTaskId) throws RemoteException {
        }

        public void setScreenWidth(int width) throws RemoteException {
            Log.i("PlayerInfoService", "to set screen width:" + width);
            // Width is saved as its decimal string, so 1920 is stored as "1920".
            Configurations.getConfigurations(getApplicationContext()).setValue("screenWidth", String.valueOf(width));
        }

        public void setScreenHeight(int height) throws RemoteException {
            Log.i("PlayerInfoService", "to set screen width:" + height);
            // Stored under "screenHeight", so it is kept apart from the width value.
            Configurations.getConfigurations(getApplicationContext()).setValue("screenHeight", String.valueOf(height));
        }

        public void setInternalTemperature(float temperature) {
        }

        public void setExternalTemperature(float temperature) {
            Log.i("TaskService", "update temperature:" + temperature);
            // The value is saved before the program is told; an exception from updateExtTemp is
            // swallowed, so the stored reading stays even if the live display fails to update. A
            // reading of 23.5f is stored as "23.5".
            Configurations.getConfigurations(getApplicationContext()).setValue("externalTemperature", String.valueOf(temperature));
            UberActivity activity = UberActivity.getMe();
            if (activity != null) {
                Program p = activity.getProgram();
                if (p != null) {
                    try {
                        p.updateExtTemp(temperature);
                    } catch (Exception e) {
                    }
                }
            }
        }

        public void setHumidity(float humidity) {
            Log.i("TaskService", "update humidity:" + humidity);
            // Same order as the external temperature: store first, then push to the current
            // program and ignore any failure there.
            Configurations.getConfigurations(getApplicationContext()).setValue("humidity", String.valueOf(humidity));
            UberActivity activity = UberActivity.getMe();
            if (activity != null) {
                Program p = activity.getProgram();
                if (p != null) {
                    try {
                        p.updateHumidity(humidity);
                    } catch (Exception e) {
                    }
                }
            }
        }

        public String getCurProgramId() {
            String id = "";
            try {
                UberActivity activity = UberActivity.getMe();
                if (activity != null) {
                    // If the activity exists but has no program, reading id throws, the catch logs
                    // it, and "" is returned.
                    id = activity.getProgram().id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }

        public void setUSBProgramPwd(String pwd) {
            // A null password leaves any previously saved one unchanged.
            if (pwd == null)
                return;
            Log.i("PlayerInfoService", "to set USBprogram password");
            Configurations.getConfigurations(getApplicationContext()).setValue("USBProgramPwd", pwd);
        }

        public void taskScreenshot(String filename) {
        }

        public String executeJosnCommand(String command) {
            try {
                // Any parse or execute failure drops into the catch below; on success the
                // command's execute result is returned as is.
                CommandBase gprsCommand = mapper.readValue(command, CommandBase.class);
                return gprsCommand.execute(getApplicationContext());

            } catch (Exception e) {
                try {
                    // Second parse as TempCommand only to recover the command id, so the error
                    // reply can say which command failed. The reply carries _type "Error", the
                    // text of the first exception, the card id and that command id.
                    TempCommand m = mapper.readValue(command, TempCommand.class);
                    JSONObject jsonError = new JSONObject();

                    try {
                        jsonError.put("_type", "Error");
                        jsonError.put("errorMessage", e.toString());
                        jsonError.put("cardId", Servant.getCardId());
                        jsonError.put("commandId", m.id);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    return jsonError.toString();

                } catch (Exception e1) {
                }
            }

            // Reached only when the text cannot be parsed even as TempCommand, so the caller gets
            // null.
            return null;
        }

        @Override
        public void pausePlayer(boolean state) throws RemoteException {
            try {
                Configurations c = Configurations.getConfigurations(getApplicationContext());
                // Flag is persisted as the string "true" or "false"; isPause compares against
                // exactly "true".
                if (state) {
                    c.setValue("pauseplayer", "true");
                    Log.i("UBer", "pause player");
                    // With no activity this throws, and the outer catch logs it; the pause flag
                    // has already been written by then.
                    UberActivity.getMe().interruptProgram();
                } else {
                    c.setValue("pauseplayer", "false");
                    Log.i("UBer", "resume player");
                    // The resume flag is stored even when there is no activity; the broadcast goes
                    // out only if one exists.
                    if (UberActivity.getMe() == null)
                        return;
                    Intent intentPress = new Intent("com.dordador.resume.player");
                    getApplicationContext().sendBroadcast(intentPress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isPause() {
            String s = Configurations.getConfigurations(getApplicationContext()).getValue("pauseplayer");
            // A missing key or any value other than "true" counts as not paused.
            if (s != null && s.equals("true"))
                return true;
            return false;
        }

        @Override
        public boolean clearTasks() {
            try {
                Log.i("UBer", "clear task");
                // leaveMoment stays true for the whole wipe and is reset to false on both the
                // success and the error path.
                TaskService.leaveMoment = true;
                UberActivity activity = UberActivity.getMe();
                if (activity != null) {
                    activity.interruptProgram();
                    activity.clearPrograms();
                    Log.i("UBer", "clearTasks interruptProgram");
                }
                // Waits 100 ms after interrupting playback before the storage is cleared.
                Thread.sleep(100);
                DataStorage.getDataStorage(getApplicationContext()).clearUSBprogram(getApplicationContext());
                DataStorage.getDataStorage(getApplicationContext()).removeAllDepartmentsFromDB();
                DataStorage.getDataStorage(getApplicationContext()).removeAllLogFromDB();
                Servant.playerMemo(getApplicationContext(), "call clearUpAll() from call clearTasks()");
                DataStorage.getDataStorage(getApplicationContext()).clearUpAll();
                DataStorage.getDataStorage(getApplicationContext()).clearPrograms();
                DataStorage.getDataStorage(getApplicationContext()).removeAllTask();
                DataStorage.getDataStorage(getApplicationContext()).clearPrograms();
                DataStorage.getDataStorage(getApplicationContext()).clearGpsPrograms();
                // Failure to delete the program folder is ignored, so the method can still return
                // true.
                try {
                    String programPath = Environment.getExternalStorageDirectory()
                            .getAbsoluteFile() + "/xixunprograms";
                    java.io.File programFolder = new java.io.File(programPath);
                    DataStorage.RecursionDeleteFile(programFolder);
                } catch (Exception e) {
                }
                TaskService.leaveMoment = false;
                Log.i("UBer", "clear task OK");
                return true;
            } catch (Exception e) {
                Log.e("UBer", "clear task ERROR:" + e.getMessage());
                TaskService.leaveMoment = false;
                return false;
            }
        }

        @Override
        public boolean forcePlayProgram(String programId) {
            return true;
        }

        @Override
        public int countOfPrograms(int type) {
            // The type argument is passed straight through, and DataStorage decides what it
            // counts.
            return DataStorage.getDataStorage(getApplicationContext()).countPrograms(
                    type);
        }

        @Override
        public boolean finishForcePlay() {
        	return true;
        }
    };

    private ObjectMapper mapper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Unknown JSON fields are ignored, so commands carrying extra properties still parse.
        // WRAP_EXCEPTIONS makes Jackson wrap exceptions thrown during deserialization in its own
        // mapping exception. Both catches in executeJosnCommand depend on this mapper existing, so
        // it must be set up here before any client binds.
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("UBer", "on bind player info service");
        // Each bind receives the same stub, so all clients share one set of handlers.
        return stub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
