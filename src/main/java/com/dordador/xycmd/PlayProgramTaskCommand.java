/*
 * Stores a program task on the calling thread. It copies the command's executeDate and id onto the
 * task, adds it through ResourceService, clears the player block in both configuration and
 * TaskMessageReceiver, broadcasts the update action, and returns a Received JSON.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.contract.model.ProgramsTask;
import com.dordador.service.ResourceService;
import com.dordador.service.TaskMessageReceiver;
import com.dordador.util.Configurations;

public class PlayProgramTaskCommand extends CommandBase{

    private static String BROADCAST_XXPLAYER_UPDATE_PROGRAM = "BROADCAST_XXP_UPDATE_PROGRAM";

    public ProgramsTask task;

    @Override
    public String execute(Context context) throws Exception {

        // executeDate is an inherited field of the command and is copied onto the task before it
        // is stored.
        task.executeDate = executeDate;

        task._id = id;
        task.cmdId = id;
        // Runs synchronously, so an exception from addTask skips the block reset and the broadcast
        // and leaves execute.
        ResourceService.CreateResourceService(context).addTask(task);
        Log.i("TaskService","send success id " + id);
        Log.e("zby","executeDate: " + task.executeDate + ",send success id " + id);
        Configurations.getConfigurations(context).setValue("BLOCK_PLAYER", "false");  //阻塞
        TaskMessageReceiver.block_player= false;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_XXPLAYER_UPDATE_PROGRAM);
        context.sendBroadcast(intent);
        ObjectMapper mapper = new ObjectMapper();	//创建一个ObjectMapper实例，生成Json
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
        return mapper.writeValueAsString(new Received(id));

    }

}
