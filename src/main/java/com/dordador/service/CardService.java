/*
 * Android service whose onCreate builds the task service and restores the player block flag from
 * stored configuration. It then starts tasks and creates the resource-service singleton, which
 * launches its download thread. If no UberActivity instance exists, it starts one; onDestroy stops
 * the task service. The shared static mapper is configured once at class load to tolerate unknown,
 * ignored or null-for-primitive fields and invalid subtypes.
 */
package com.dordador.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.contract.yzd.ITaskService;
import com.dordador.screen.UberActivity;
import com.dordador.util.Configurations;

public class CardService extends Service {
	public static ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false).configure(
						DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
				.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES,
						false)
				.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES,
						false)
				.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
	}
	final String TAG = "TaskService";

	public CardService() {
	}

	@Override
	public void onCreate() {

		Log.i("UBer", "card service on create");
		try {

			taskService = TaskService.CreateTaskService(this);

			// Only the exact string "true" sets the static block flag. A missing key or any other
			// value leaves it as it was.
			String blockPlayer = Configurations
					.getConfigurations(CardService.this).getValue(
							TaskMessageReceiver.BLOCK_PLAYER);
			if (blockPlayer != null && blockPlayer.equals("true")) {
				TaskMessageReceiver.block_player = true;
			}

			taskService.startTask();
			ResourceService.CreateResourceService(CardService.this);
			// Turns off HTTP keep-alive for the platform URL connection stack from here on.
			System.setProperty("http.keepAlive", "false");

			UberActivity uber = UberActivity.getMe();

			// The activity is started only when getMe returns null, so an existing player is not
			// launched a second time.
			if (uber == null) {
				Intent i = new Intent(CardService.this, UberActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}

		} catch (Exception ex) {
			if (ex != null) {
				ex.printStackTrace();
			}

		}

		Log.d(TAG, "cardservice on create");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		taskService.stopTask();
		Log.d(this.toString(), "onDestroy");
	}

	private ITaskService taskService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
