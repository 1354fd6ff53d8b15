/*
 * Task holding a brightness level and optional schedules; execute broadcasts a SuccessReply for
 * commandId on the reply action.
 */
package com.dordador.player.taskrequest;

import android.content.Context;
import android.content.Intent;

import com.dordador.command.reply.SuccessReply;
import com.dordador.contract.model.Schedule;

import java.util.List;

public class SetBrightness extends TaskBase{

	private static final long serialVersionUID = 1551607177963372203L;
	public int brightness;
	public List<Schedule> schedules;

	/**
	 * The constructor does not set schedules, so it stays null until it is assigned directly.
	 */
	public SetBrightness(String commandId,int brightness) {
		this.commandId = commandId;
		this.brightness = brightness;
	}

	@Override
	public void execute(Context context) {
        Intent i = new Intent("dordador.intent.action.REPLY");
        i.putExtra("reply",new SuccessReply(this.commandId));
        context.sendBroadcast(i);

	}

}
