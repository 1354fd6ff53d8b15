/*
 * Stores a program task pushed to the device. It stamps the task with the command id, fills in a
 * blank department when none is given, saves the preDownloadURL and notificationURL settings, and
 * flags every item's program as isOthers. The task is then added through ResourceService on a
 * background thread, after which the player block is lifted and the update broadcast is sent.
 * execute returns a Received reply without waiting for that thread.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.contract.model.ProgramsTask;
import com.dordador.contract.model.TaskItem;
import com.dordador.contract.model.UserDepartment;
import com.dordador.service.ResourceService;
import com.dordador.service.TaskMessageReceiver;
import com.dordador.util.Configurations;

import java.util.Iterator;

public class PlayDordadorTaskCommand extends CommandBase {

    public static ObjectMapper mapper = new ObjectMapper();

    public ProgramsTask task;

    public String preDownloadURL;

    public String notificationURL;

    private static String BROADCAST_XXPLAYER_UPDATE_PROGRAM = "BROADCAST_XXP_UPDATE_PROGRAM";

    @Override
    public String execute(final Context context) throws Exception {
        task._id = id;
        task.cmdId = id;

        // A missing department is replaced by one whose company, id and name are empty strings, so
        // the stored task never carries a null department.
        if (task._department == null) {
            task._department = new UserDepartment();
            task._department._company = "";
            task._department._id = "";
            task._department.name = "";
        }

        final Configurations cfg = Configurations.getConfigurations(context.getApplicationContext());
        cfg.setValue("preDownloadURL", preDownloadURL);
        cfg.setValue("notificationURL", notificationURL);
        Log.e("zby","PlayDordadorTaskCommand: " + preDownloadURL + ",notificationURL: " + notificationURL);
        Iterator<TaskItem> iterator = task.items.iterator();
        while (iterator.hasNext()){
            TaskItem item = iterator.next();
            item._program.isOthers = true;
        }

       new Thread(new Runnable() {
               @Override
               public void run() {
                       try {
                            ResourceService.CreateResourceService(context).addTask(task);
                       } catch (Exception e) {
                           e.printStackTrace();
                           // If addTask throws, the thread ends here: BLOCK_PLAYER is not reset
                           // and no update broadcast goes out.
                           return;
                       }

               cfg.setValue("BLOCK_PLAYER", "false");
               TaskMessageReceiver.block_player = false;
               Intent intent = new Intent();
               intent.setAction(BROADCAST_XXPLAYER_UPDATE_PROGRAM);
               context.sendBroadcast(intent);
               Log.i("TaskService", "send success id " + task._id);
               }
           }).start();

        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
        // The Received reply only confirms the command arrived; it is returned before addTask has
        // run on the background thread.
        return mapper.writeValueAsString(new Received(id));
    }



}
