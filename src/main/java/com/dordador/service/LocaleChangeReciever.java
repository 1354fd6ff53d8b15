/*
 * On a locale change, waits four seconds on a background thread and then starts UberActivity. It
 * skips the launch when the stored configuration has either the player block flag or addPause set
 * to "true".
 */
package com.dordador.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordador.screen.UberActivity;
import com.dordador.util.Configurations;

public class LocaleChangeReciever extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Log.i("TaskService", "language changed");
	    	// 等4秒再启动播放器，不在主线程里等
	    	new Thread() {
	    		@Override
	    		public void run() {
	    	try
	    	{
	    		Thread.sleep(4000);
	    	}
	    	catch(Exception ex)
	    	{}
	    	// Both flags are read after the delay, so a block or pause stored during the wait
	    	// still prevents the launch.
	    	Configurations configurations = Configurations.getConfigurations(context);
			String blockPlayer = configurations.getValue(TaskMessageReceiver.BLOCK_PLAYER);
			if(blockPlayer != null && blockPlayer.equals("true"))
			{
				return;
			}
			String addPause = configurations.getValue("addPause");
			if(addPause != null && addPause.equals("true"))
	    	{
				return;
	    	}
			
	    	
	        Intent i = new Intent(context, UberActivity.class);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(i);
	    		}
	    	}.start();
	    }
}
