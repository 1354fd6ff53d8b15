/*
 * Receiver that, while registered on its UberActivity, turns temperature-humidity broadcasts into
 * display strings and pushes them to the activity's current program. Each reading is range-checked
 * and becomes "--" when it is absent or out of range, then all readings are bundled into a
 * SensorData.
 */
package com.dordador.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dordador.contract.model.Program;
import com.dordador.contract.model.SensorData;

public class PlayerMessageReceiver extends BroadcastReceiver {
	UberActivity ma;
	PlayerMessageReceiver listener;

	public PlayerMessageReceiver(UberActivity m) {
		ma = m;
		listener = this;
	}

	/**
	 * Registers only the temperature-humidity action, and only when an activity was supplied.
	 * Calling unregisterActions without a prior register makes unregisterReceiver throw.
	 */
	public void registerActions() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("dordador.intent.action.TEMPERATURE_HUMIDITY");
		if (ma != null)
			ma.registerReceiver(listener, filter);
	}

	public void unregisterActions() {
		if (ma != null)
			ma.unregisterReceiver(listener);
	}

	@Override
	public void onReceive(Context c, Intent i) {
		if (i.getAction().equals("dordador.intent.action.TEMPERATURE_HUMIDITY")) {
			try {
				// The -8889 default for a missing extra lies outside every accepted range below,
				// so an absent value becomes "--".
				float temperature = i.getFloatExtra("temperature",
						-8889.0F);
				float humidity = i.getFloatExtra("humidity",
						-8889.0F);
				float noise = i.getFloatExtra("noise",
						-8889.0F);
				int pm25 = i.getIntExtra("pm2.5",
						-8889);
				int pm10 = i.getIntExtra("pm10",
						-8889);
				float windSpeed = i.getFloatExtra("windSpeed",
						-8889.0F);
				int windDirection = i.getIntExtra("windDirection",
						-8889);

				String tem_value = "--";
				String hum_value = "--";
				String noi_value = "--";
				String pm2_5_value = "--";
				String pm10_value = "--";
				String windDirection_value = "--";
				String windSpeed_value = "--";
				// Ranges are inclusive: temperature 125.0 is kept, while 125.5 becomes "--". The
				// negated float comparisons let NaN through, so it is shown as "NaN".
				if (!(temperature < -60) && !(temperature > 125))
					tem_value = String.valueOf(temperature);
				if (!(humidity < 0) && !(humidity > 100))
					hum_value = String.valueOf(humidity);
				if (!(noise < 30) && !(noise > 130))
					noi_value = String.valueOf(noise);

				if (pm25 >= 0 && pm25 <= 300)
					pm2_5_value = String.valueOf(pm25);

				if (pm10 >= 0 && pm10 <= 2000)
					pm10_value = String.valueOf(pm10);

				if (!(windSpeed < 0) && !(windSpeed > 1000))
					windSpeed_value = String.valueOf(windSpeed);

				// Wind direction accepts only integers from 0 to 32 inclusive.
				if (windDirection >= 0 && windDirection <= 32)
					windDirection_value = String.valueOf(windDirection);

				Log.i("yzd", "received:" + tem_value + ", " + hum_value + ", "
						+ windSpeed_value + ", " + windDirection_value + ", "
						+ noi_value + ", " + pm2_5_value + ", " + pm10_value);
				// The arguments pass wind speed before wind direction, which is the reverse of the
				// order in which the values were read.
				SensorData data = new SensorData(tem_value, hum_value,
						windSpeed_value, windDirection_value, noi_value,
						pm2_5_value, pm10_value);
				if (ma != null) {
					Program program = ma.getProgram();
					// With no activity or no current program, the reading is dropped rather than
					// kept.
					if (program != null) {
						program.updateSensorData(data);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
