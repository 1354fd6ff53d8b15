/*
 * Broadcast receiver that wipes all local player content when the company id changes. It stops
 * playback, clears stored programs, departments, logs and tasks, then deletes the usbProgram
 * directory. TaskService.leaveMoment is held true for the whole wipe and reset afterwards.
 */
package com.dordador.player.taskrequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordador.dataStorage.DataStorage;
import com.dordador.screen.UberActivity;
import com.dordador.service.TaskService;
import com.dordador.util.Servant;

import java.io.File;

public class ChangeCompanyId extends BroadcastReceiver {

	final String BROAD_CAST_STOP = "com.dordador.yzd.STOP";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.i("TaskService", "received the message of change companyId ");
			// The flag stays true until the final line, which runs after the catch, so it is reset
			// even when a clearing step throws.
			TaskService.leaveMoment = true;
			UberActivity ua = UberActivity.getMe();
			if (ua != null) {
				ua.clearPrograms();
				ua.interruptProgram();
				Log.i("yzd", "change cid interruptProgram");
			}

			// Waits 600 ms after interrupting the activity before the stored programs are cleared
			// beneath it.
			Thread.sleep(600);
			DataStorage.getDataStorage(context.getApplicationContext())
					.clearPrograms();
			DataStorage.getDataStorage(context.getApplicationContext())
					.clearGpsPrograms();
			DataStorage.getDataStorage(context.getApplicationContext())
					.clearUSBprogram(context.getApplicationContext());
			DataStorage.getDataStorage(context.getApplicationContext())
					.removeAllDepartmentsFromDB();
			DataStorage.getDataStorage(context.getApplicationContext())
					.removeAllLogFromDB();

			Servant.playerMemo(context,
					"call clearUpAll() from change company id");
			DataStorage.getDataStorage(context.getApplicationContext())
					.clearUpAll();
			DataStorage.getDataStorage(context.getApplicationContext())
					.removeAllTask();

			// Uses the internal save path when no external memory is available, and appends
			// usbProgram to whichever base path is chosen.
			String datasPath;
			if (!Servant.externalMemoryAvailable()) {
				datasPath = Servant.getSavePathInternal(context);
				datasPath += "usbProgram";
			} else {
				datasPath = Servant.getSavePathExternal();
				datasPath += "usbProgram";
			}
			File toDelete = new File(datasPath);
			if (toDelete.exists()) {
				DataStorage.RecursionDeleteFile(toDelete);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		TaskService.leaveMoment = false;

	}

}
