/*
 * Task that answers a query by looking up the stored task for departmentId in DataStorage and
 * broadcasting it in a ProgramTaskReply tagged with commandId.
 */
package com.dordador.player.taskrequest;

import android.content.Context;
import android.content.Intent;

import com.dordador.command.reply.ProgramTaskReply;
import com.dordador.dataStorage.DataStorage;

import java.io.Serializable;

public class GetProgramTask extends TaskBase implements Serializable {

	private static final long serialVersionUID = 4635894740093226457L;
	public String departmentId;

	@Override
	public void execute(Context context) {
		Intent i = new Intent("dordador.intent.action.REPLY");
		i.putExtra(
				"reply",
				new ProgramTaskReply(commandId, DataStorage.getDataStorage(
						context).getTask(departmentId)));
		context.sendBroadcast(i);
	}
}
