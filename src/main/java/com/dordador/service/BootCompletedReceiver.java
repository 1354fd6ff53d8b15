/*
 * Starts UberActivity after a boot-time delay, first giving the SD card a short chance to report
 * free space.
 */
package com.dordador.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordador.screen.UberActivity;
import com.dordador.xycmd.GetDiskspaceCommand;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Thread.sleep(2000);
		} catch (Exception ex) {
		}

		int t = 10;
		// Polls at most ten times, 100 ms apart. Free space above zero ends the wait early;
		// otherwise the loop runs out and the activity starts anyway.
		while (t-- > 0) {
			try {
				Thread.sleep(100);
			} catch (Exception ex) {

			}
			long free = GetDiskspaceCommand.SDFreeSize();
			if (free > 0) {
				Log.i("UBer", "found sd card");
				break;
			}
		}
		Intent i = new Intent(context, UberActivity.class);
		// The flag is required because a receiver context is not an activity and has no task to
		// start into.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
