/*
 * Task holding an on/off flag and optional schedules; execute broadcasts a SuccessReply for
 * commandId on the reply action.
 */
package com.dordador.player.taskrequest;

import android.content.Context;
import android.content.Intent;

import com.dordador.command.reply.SuccessReply;
import com.dordador.contract.model.Schedule;

import java.util.List;

public class SwitchScreen extends TaskBase{
    

	private static final long serialVersionUID = 4221272628818189971L;
	public boolean turnOn;
	public List<Schedule> schedules;

	/**
	 * The constructor does not set schedules, so it stays null until it is assigned directly.
	 */
	public SwitchScreen(String commandId,boolean on) {
		this.commandId = commandId;
		this.turnOn = on;
	}

	@Override
	public void execute(Context context) {
        Intent i = new Intent("dordador.intent.action.REPLY");
        i.putExtra("reply",new SuccessReply(this.commandId));
        context.sendBroadcast(i);

	}

}
