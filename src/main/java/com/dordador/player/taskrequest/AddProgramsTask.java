/*
 * Task request that acknowledges the command, stamps the task with the command id and hands it to
 * the resource service for storage.
 */
package com.dordador.player.taskrequest;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordador.command.reply.SuccessReply;
import com.dordador.contract.model.ProgramsTask;
import com.dordador.service.ResourceService;

import java.io.Serializable;

public class AddProgramsTask extends TaskBase implements Serializable {
	private static final long serialVersionUID = 7644275800857320191L;
	public ProgramsTask task;

	@Override
	public void execute(Context context) {
		Intent i = new Intent("dordador.intent.action.REPLY");
		Log.i("ResourceService", "add program task:" + task.name);
		i.putExtra("reply", new SuccessReply(commandId));
		context.sendBroadcast(i);
		// This runs after the success reply has already been broadcast, so the reply does not
		// reflect whether the task is stored later. Any exception from addTask is only printed.
		task.cmdId = this.commandId;
        
        try
        {
		     ResourceService.CreateResourceService(context).addTask(task);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

	}

}
