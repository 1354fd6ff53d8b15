/*
 * Task that acknowledges a delete request by broadcasting a SuccessReply for its commandId on the
 * reply action.
 */
package com.dordador.player.taskrequest;

import android.content.Context;
import android.content.Intent;

import com.dordador.command.reply.SuccessReply;

import java.io.Serializable;

public class DeleteProgram extends TaskBase implements Serializable {
	private static final long serialVersionUID = 2923327389263107804L;
	public String programId;

	public DeleteProgram(String commandId, String id) {
		this.commandId = commandId;
		programId = id;
	}

	@Override
	public void execute(Context context) {
		Intent i = new Intent("dordador.intent.action.REPLY");
		// The reply is addressed by the commandId set in the constructor.
		i.putExtra("reply", new SuccessReply(commandId));
		context.sendBroadcast(i);
	}
}
