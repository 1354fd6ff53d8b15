/*
 * Turns a "pause" or "continue" command into the pause broadcast, with the pauseTask extra set to
 * true or false respectively. Any other command value sends nothing, and every path returns null.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.content.Intent;

public class PlayerControllerCommand extends CommandBase {
	public String command;
	String data;
	final String BROAD_CAST_PAUSE_TASK = "com.dordador.yzd.PAUSE";


	@Override
	public String execute(Context context) throws Exception {
		if (command.equals("pause")) {
			Intent intent = new Intent(
					BROAD_CAST_PAUSE_TASK);

			intent.putExtra("pauseTask", true);
			context.sendBroadcast(intent);
		}else if(command.equals("continue")){
			Intent intent = new Intent(
					BROAD_CAST_PAUSE_TASK);


			intent.putExtra("pauseTask", false);

			context.sendBroadcast(intent);
		}else if(command.equals("play")){

		}
		return null;
	}


}
