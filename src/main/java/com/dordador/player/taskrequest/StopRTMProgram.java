/*
 * Task with no fields whose execute is empty and broadcasts no reply.
 */
package com.dordador.player.taskrequest;

import android.content.Context;

public class StopRTMProgram extends TaskBase {
	public StopRTMProgram() {

	}

	private static final long serialVersionUID = -44343400098989L;

	@Override
	public void execute(Context context) {

	}
}
