/*
 * Task that only records a program id; its execute is empty and broadcasts no reply.
 */
package com.dordador.player.taskrequest;

import android.content.Context;

public class PlayRTMProgram extends TaskBase {
	public PlayRTMProgram(String id) {
		programId = id;
	}

	private static final long serialVersionUID = -23420067675677L;
	public String programId;

	@Override
	public void execute(Context context) {
	}

}
