/*
 * Handles player-control broadcasts registered at runtime. Remote-control codes go to the task
 * service. GPS fixes update shared position fields and may switch the area programs being played.
 * Starter and USB-player messages set or clear the block and pause flags, both in stored
 * configuration and in static fields. Action strings are compared in turn and only the first match
 * runs. registerActions must come before any delivery, and unregisterActions undoes it; both use
 * the context given to the constructor.
 */
package com.dordador.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dordador.contract.model.Program;
import com.dordador.dataStorage.DataStorage;
import com.dordador.screen.UberActivity;
import com.dordador.util.Configurations;

import java.util.ArrayList;
import java.util.List;

public class RemoteControlReceiver extends BroadcastReceiver  {
    /**
     * Context from the constructor, used for registration and for configuration and storage
     * lookups. The context passed to onReceive is not used.
     */
    Context context = null;
    
    public RemoteControlReceiver(Context context) {  
        super();  
        this.context = context;
        // The listener is this receiver itself, so registerActions registers the object it is
        // called on.
        this.listener = this;
    }  
    
    RemoteControlReceiver listener = null;
    public void registerActions() {
    	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROAD_CAST_REMOTE_CONTROL);
        intentFilter.addAction("com.dordador.joey.gpsinfo");
        intentFilter.addAction(BROADCAST_STARTER_UPDATE_PROGRAM);
        intentFilter.addAction("android.intent.action.PauseDordaDorPlayer");
        intentFilter.addAction("android.intent.action.ResumeDordaDorPlayer");
        intentFilter.addAction(BROADCAST_STARTER_PAUSED);
    	context.registerReceiver(listener, intentFilter);
    }
    
    public void unregisterActions() {
    	context.unregisterReceiver(listener);
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i("TAG_TaskService", "intent" + intent.getAction());
		
		if(intent.getAction().equals(RemoteControlReceiver.BROAD_CAST_REMOTE_CONTROL)) {
        	// A missing "code" extra yields 0, which is still forwarded to remoteControlProgram.
        	int remoteControlCode = intent.getIntExtra("code", 0x00);
        	Log.i("TaskService", "remote control code:" + remoteControlCode);
    		TaskService.CreateTaskService(this.context).remoteControlProgram(remoteControlCode);
        }
		
		else
        if(intent.getAction().equals("com.dordador.joey.gpsinfo")) {
        	// The update time is recorded before the coordinates, and missing latitude or
        	// longitude extras default to 0.0.
        	TaskMessageReceiver.lastGpsUpdate = System.currentTimeMillis();
        	TaskMessageReceiver.latitude = intent.getDoubleExtra("latitude", 0.0);
        	TaskMessageReceiver.longitude = intent.getDoubleExtra("longitude", 0.0);
        	Log.i("TaskService", "GPS: lat: " + TaskMessageReceiver.latitude + ", lgt: " + TaskMessageReceiver.longitude);
        	// toggleGps on: when the areas holding the position change, their programs play, or the normal ones
        	List<Program> area = Configurations.getConfigurations(this.context).getValue("toggleGps").equals("true")
        			? DataStorage.getDataStorage(this.context).getInAreaProgram() : new ArrayList<Program>();
        	UberActivity uber = UberActivity.getMe();
        	// List equality decides the switch. Only when the area list differs from the one held
        	// by the activity is it replaced and normal playback restarted, so repeated fixes
        	// inside the same areas do not restart play. With toggleGps off the list is empty, so
        	// leaving a non-empty area list still triggers one restart.
        	if (uber != null && !area.equals(uber.gpsArea)) {
        		uber.gpsArea = area;
        		uber.playNormalProgram();
        	}
        }
		else
		if(intent.getAction().equals(BROADCAST_STARTER_UPDATE_PROGRAM)) {
			Log.i("TaskService", "starter let me stop");
			Configurations configurations = Configurations.getConfigurations(this.context);
			// The stored value lets CardService and the locale receiver see the block later, while
			// the static field takes effect at once.
			configurations.setValue(TaskMessageReceiver.BLOCK_PLAYER, "true");
        	TaskMessageReceiver.block_player = true;
        	
        	UberActivity uber = UberActivity.getMe();
        	if(uber != null)
        	{
        		uber.clearPrograms();
        		uber.interruptProgram();
        		Log.i("yzd","starter interruptProgram");
        	}
        	// 2秒后再停一次，不在主线程里等
        	new Thread() {
        		@Override
        		public void run() {
        	// Runs on its own thread so onReceive is not held for the two-second wait. The repeat
        	// acts on the uber captured above, not on a new getMe lookup.
        	try
        	{
        		Thread.sleep(2000);
        	}
        	catch(Exception ex)
        	{
        		
        	}
        	if(uber != null)
        	{
        		uber.clearPrograms();
        		uber.interruptProgram();
        		Log.i("yzd","starter interruptProgram");
        	}
        		}
        	}.start();
        	
			
		}
		else
		if(intent.getAction().equals("android.intent.action.PauseDordaDorPlayer")) {
			Log.i("TaskService", "add USB player let me pause");
			Configurations configurations = Configurations.getConfigurations(this.context);
			configurations.setValue("addPause", "true");
        	// Sets both the stored addPause flag, which the locale receiver checks before
        	// relaunching, and TaskService.addBlock.
        	TaskService.addBlock = true;
        	UberActivity uber = UberActivity.getMe();
        	if(uber != null)
        		uber.interruptProgram();
		}
		else
		if(intent.getAction().equals("android.intent.action.ResumeDordaDorPlayer")) {
			Log.i("TaskService", "add USB player let me resume");
			Configurations configurations = Configurations.getConfigurations(this.context);
			// Resume only clears the flags; playback is not restarted here.
			configurations.setValue("addPause", "false");
        	TaskService.addBlock = false;
		}
		else
		if(intent.getAction().equals(BROADCAST_STARTER_PAUSED)) {
			Log.i("TaskService", "starter has stopped");
			Configurations configurations = Configurations.getConfigurations(this.context);
			// Clears the block set by the update-program broadcast, in both storage and the static
			// field.
			configurations.setValue(TaskMessageReceiver.BLOCK_PLAYER, "false");
        	TaskMessageReceiver.block_player = false;
		}
		
	}
	
	
	public static final String BROAD_CAST_REMOTE_CONTROL = "com.dordador.yzd.REMOTE_CONTROL";
	private static final String BROADCAST_STARTER_PAUSED = "BROADCAST_STARTER_PAUSED";
	private static String BROADCAST_STARTER_UPDATE_PROGRAM = "BROADCAST_STARTER_UPDATE_PROGRAM";
}
