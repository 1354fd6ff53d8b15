/*
 * Receiver that pulls a serialized TaskBase from the intent's task extra and runs it with the
 * delivering context.
 */
package com.dordador.player.taskrequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TaskRequestReceiver extends BroadcastReceiver {
	Context context = null;
	public TaskRequestReceiver(Context c)
	{
		context = c;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TaskService", "onReceive a request");

		TaskBase task;
		// A missing bundle or extra, a wrong type and a failing execute all end in the catch,
		// which only prints the stack trace.
		try {
			Bundle bundle = intent.getExtras();
			task = (TaskBase) bundle.getSerializable(TaskBase.EXTRA_NAME);
			task.execute(context);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
