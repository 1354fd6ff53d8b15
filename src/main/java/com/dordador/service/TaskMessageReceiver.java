/*
 * Routes broadcasts onto shared static state: pause and resume requests, remote task requests,
 * remote control codes, and USB or storage mount events. A caller constructs it with a context and
 * calls registerActions, which registers this same object for every action. unregisterActions
 * later drops all of those registrations. The pause paths write "pauseplayer" through
 * Configurations and interrupt or clear the current UberActivity, and toggle
 * TaskService.leaveMoment and TaskService.pauseTask. The mount paths set Servant.BC_USB_MOUNT and
 * Servant.EcardUDisk, sometimes from a background thread that polls GetSimStatus.GetUsbPath.
 */
package com.dordador.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.dorterix.cn.GetSimStatus;
import com.dordador.player.taskrequest.TaskBase;
import com.dordador.screen.UberActivity;
import com.dordador.util.Configurations;
import com.dordador.util.Servant;

public class TaskMessageReceiver extends BroadcastReceiver{

	/**
	 * Context kept from the constructor; onReceive ignores its own context argument and uses this
	 * one for settings, broadcasts and registration.
	 */
	Context context = null;
	public static double longitude;
	public static double latitude;
	public static long   lastGpsUpdate = 0;
	/**
	 * Time in ms of the last pause broadcast from BROAD_CAST_PAUSE_TASK_FROM_JOEY that was acted
	 * on; it is kept per instance, not shared.
	 */
	private long lastCallFromJoey = 0;
	public static String BLOCK_PLAYER = "BLOCK_PLAYER";
	public static boolean block_player = false;
	/**
	 * listener is set to this, so registerActions and unregisterActions work on this same receiver
	 * object.
	 */
	public TaskMessageReceiver(Context context) {
		this.context = context;
		this.listener = this;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TAG_add", "TaskMessageReceiveR_onReceive");
		if(intent.getAction().equals(BROAD_CAST_PAUSE_TASK)) {
			Log.i("TAG_add", "BROAD_CAST_PAUSE_TASK");
			// The "pauseTask" extra defaults to true, so a pause broadcast without it pauses; only
			// an explicit false resumes, and the early return leaves leaveMoment unchanged.
			if(!intent.getBooleanExtra("pauseTask", true)){
				Configurations.getConfigurations(this.context).setValue("pauseplayer", "false");
				this.context.sendBroadcast(new Intent(UberActivity.ACTION_RESUME_PLAYER));
				return;
			}
        	// leaveMoment is set from the extra (default false) before the interrupt, so the
        	// interrupted program can read it.
        	TaskService.leaveMoment = intent.getBooleanExtra("leaveMoment",false);
        	try{
        		Log.i("TAG_add", "interruptProgram");
        		UberActivity uber = UberActivity.getMe();
        		if(uber != null)
        			uber.interruptProgram();
        		// 记录状态
        		Configurations configurations = Configurations.getConfigurations(this.context);
     			configurations.setValue("pauseplayer", "true");
        	}catch(Exception ex){
        	}
        // 远程任务
        } else if(intent.getAction().equals(INTENT_REQUEST)) {		
        	Log.i("TaskService","onReceive a request");
    		try{
    			// A missing "task" extra or an object that is not a TaskBase throws here; the
    			// exception is printed and nothing runs. execute runs on the thread that delivered
    			// the broadcast.
    			TaskBase tb = (TaskBase)intent.getExtras().getSerializable("task");
    			tb.execute(this.context);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
        }else if(intent.getAction().equals(BROAD_CAST_REMOTE_CONTROL)) {
        	// An absent "code" extra arrives as 0 and is still forwarded.
        	int code = intent.getIntExtra("code", 0);
        	Log.i("TaskService","remote control code:" + code);
        	TaskService.CreateTaskService(this.context).remoteControlProgram(code);
        }
		else if(intent.getAction().equals(BROAD_CAST_PAUSE_TASK_FROM_JOEY)){
			// Broadcasts within 1000 ms of the last accepted one are dropped, and only accepted
			// ones move the timestamp: with the last accepted at t=5000, one at 5800 is ignored
			// and one at 6000 is handled.
			if(System.currentTimeMillis() - lastCallFromJoey < 1000L)//防止广播太快时误判
				return;
			lastCallFromJoey = System.currentTimeMillis();
			boolean pause = intent.getBooleanExtra("pause", false);
			Log.i("TaskService", "broadcast from joey set pause task = " + pause);
			Configurations configurations = Configurations.getConfigurations(this.context.getApplicationContext());
			if(pause){
     			configurations.setValue("pauseplayer", "true");
        		try{
            		// leaveMoment is true only while clearPrograms and interruptProgram run, and
            		// is reset to false right after them.
            		TaskService.pauseTask = false;
    				Log.i("TaskService","broadcast paused player");
    				TaskService.leaveMoment = true;
	        		UberActivity uber = UberActivity.getMe();
	        		if(uber != null){
		        		uber.clearPrograms();
		        		uber.interruptProgram();
		        		Log.i("yzd", "broadcast pauseTask interruptProgram");
	        		}
		        	TaskService.leaveMoment = false;
    			}catch(Exception ex){
    			}
			}else{
				// Resume path: clears queued programs without interrupting the current one and
				// resets both TaskService flags.
				Log.i("TaskService","broadcast paused player");
 				configurations.setValue("pauseplayer", "false");
 				UberActivity uber = UberActivity.getMe();
        		if(uber != null){
	        		uber.clearPrograms();
        		}
        		TaskService.leaveMoment = false;
        		TaskService.pauseTask = false;
        	}
        }else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
        	Log.i("USB","ACTION_MEDIA_MOUNTED | ACTION_MEDIA_MOUNTED");
        	Servant.BC_USB_MOUNT = true;
    		try{
    			String path = intent.getDataString().split("file://")[1];
    			Servant.EcardUDisk = path;
    			Log.i("USB", "usb path:" + Servant.EcardUDisk);
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
        }else if(intent.getAction().equals(ACTION_MEDIA_CHECKING)){
        	Log.i("USB","ACTION_MEDIA_CHECKING");
        	Servant.BC_USB_MOUNT = true;
    		try{
    			String path = intent.getDataString().split("file://")[1];
    			Servant.EcardUDisk = path;
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
        }else if(intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
        		|| intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
        	Log.i("USB","ACTION_MEDIA_EJECT | ACTION_MEDIA_REMOVED");
        	// Only the mount flag is cleared; EcardUDisk keeps the last path.
        	Servant.BC_USB_MOUNT = false;
        }else if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)){
        	Log.i("USB","ACTION_USB_DEVICE_ATTACHED");
        	// The state is only logged here; the path is found by polling instead.
        	int state = intent.getIntExtra(EXTRA_VOLUME_STATE,0);
        	Log.i("USB","usb state " + state);
        	// 等待U盘路径最多30秒，不在主线程里等
        	new Thread(){
        		@Override
        		public void run(){
        	// Up to 30 tries with a 1 s sleep after each miss, so it gives up after about 30 s.
        	// The first non-null path sets both Servant fields; if none is found, nothing changes.
        	for(int i=0; i<30; i++){
        		String path = GetSimStatus.GetUsbPath(TaskMessageReceiver.this.context);
        		if(path != null){
        			Servant.BC_USB_MOUNT = true;
        			Servant.EcardUDisk = path;
        			Log.i("USB", "E10 path " + path);
        			break;
        		}else
        			Log.i("USB","usb path = null");
        		try {Thread.sleep(1000);} catch (Exception e) {}
        	}
        		}
        	}.start();
        }else if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
        	Log.i("USB","ACTION_USB_DEVICE_DETACHED");
        	Servant.BC_USB_MOUNT = false;
        }else if(intent.getAction().equals(ACTION_VOLUME_STATE_CHANGED)){
        	Log.i("USB","ACTION_VOLUME_STATE_CHANGED");
        	int state = intent.getIntExtra(EXTRA_VOLUME_STATE,0);
        	// 状态为2表示挂上
			if(state == STATE_MOUNTED){
				// 等待U盘路径最多30秒，不在主线程里等
				new Thread(){
					@Override
					public void run(){
				// The same 30-try polling as the attach case, started only when the volume state
				// equals STATE_MOUNTED.
				for(int i=0; i<30; i++){
	        		String path = GetSimStatus.GetUsbPath(TaskMessageReceiver.this.context);
	        		if(path != null){
	        			Servant.BC_USB_MOUNT = true;
	        			Servant.EcardUDisk = path;
	        			Log.i("USB", path);
	        			break;
	        		}
	        		try {
	        			Thread.sleep(1000);
	        		} catch (Exception e) {}
				}
					}
				}.start();
			}else if(state == STATE_EJECTING){ // 状态为5表示拔出
				// Any state other than STATE_MOUNTED or STATE_EJECTING, such as STATE_UNMOUNTED,
				// is ignored.
				Log.i("USB", "out");
        		Servant.BC_USB_MOUNT = false;
			}
        }
	}
	
	 /**
	  * SHOT, FROM_PLAYER and EXCEPTION are registered but have no branch in onReceive, so they
	  * only produce the entry log.
	  */
	 private static final String	BROAD_CAST_SHOT				= "com.dordador.yzd.SHOT";
	 private static final String	BROAD_CAST_PAUSE_TASK		= "com.dordador.yzd.PAUSE";
	 private static final String	BROAD_CAST_FROM_PLAYER  	= "com.dordador.yzd.FROM_PLAYER";
	 private final static String	BROAD_CAST_EXCEPTION     	= "com.dordador.yzd.EXCEPTION";
	 private static final String	INTENT_REQUEST				= "dordador.intent.action.TASKREQUEST";
	 public static final String	PERMISSION_TASK_REQUEST		= "com.dordador.permission.TASK_REQUEST";
	 private static final String 	BROAD_CAST_PAUSE_TASK_FROM_JOEY = "com.dordador.action.PAUSE_PLAYER";
	 private static final String	BROAD_CAST_REMOTE_CONTROL  = "com.dordador.yzd.REMOTE_CONTROL";
	 TaskMessageReceiver listener;
	 /**
	  * Registers up to three filters on the stored context. The INTENT_REQUEST filter requires
	  * PERMISSION_TASK_REQUEST, so only senders holding that permission reach the remote-task
	  * branch.
	  */
	 public void registerActions(){
		 Log.i("TAG_add", "registerActions()");
	    	IntentFilter filter = new IntentFilter();
	    	filter.addAction(BROAD_CAST_SHOT);
	    	filter.addAction(BROAD_CAST_PAUSE_TASK);
	    	filter.addAction(BROAD_CAST_FROM_PLAYER);
	    	filter.addAction(BROAD_CAST_EXCEPTION);
	    	filter.addAction(BROAD_CAST_PAUSE_TASK_FROM_JOEY);
	    	filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
	    	filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
	    	// API 23 and above get ACTION_VOLUME_STATE_CHANGED; older versions get the media
	    	// broadcasts instead.
	    	if(Build.VERSION.SDK_INT >= 23){
	    		Log.i("USB", "add ACTION_VOLUME_STATE_CHANGED");
	    		filter.addAction(ACTION_VOLUME_STATE_CHANGED);
	    	}
	    	else{
	    		// 带file数据的媒体广播单独注册，否则上面不带数据的广播都收不到
	    		IntentFilter media = new IntentFilter();
	    		media.addAction(Intent.ACTION_MEDIA_MOUNTED);
	    		media.addAction(Intent.ACTION_MEDIA_EJECT);
	    		media.addAction(Intent.ACTION_MEDIA_REMOVED);
	    		// A filter with a data scheme matches only intents that carry matching data. This
	    		// is why the file-scheme media actions sit in their own filter, apart from the
	    		// data-less actions.
	    		media.addDataScheme("file");
	    		context.registerReceiver(listener, media);
	    	}
	    	context.registerReceiver(listener, filter);
	    	// 远程任务只收持有权限的应用（连接程序、卡的系统）发来的
	    	context.registerReceiver(listener, new IntentFilter(INTENT_REQUEST), PERMISSION_TASK_REQUEST, null);
	 }
	 
	 /**
	  * One unregisterReceiver call removes every filter registered for this receiver; calling it
	  * when nothing is registered throws IllegalArgumentException.
	  */
	 public void unregisterActions(){
		 Log.i("TAG_add", "unregisterActions()");
		 context.unregisterReceiver(listener);
	 }
	 
	 public static boolean shootscreen=false;
	 
	 public static final String ACTION_MEDIA_CHECKING = "android.intent.action.MEDIA_CHECKING";	 
	 public static final String ACTION_VOLUME_STATE_CHANGED = "android.os.storage.action.VOLUME_STATE_CHANGED";
	 /**
	  * Values compared against EXTRA_VOLUME_STATE in onReceive: 2 starts the path polling and 5
	  * clears the mount flag.
	  */
	 public static final int	STATE_MOUNTED				 = 2;
	 public static final int	STATE_UNMOUNTED			= 0;
	 public static final int	STATE_EJECTING				 = 5;	// 拔出
	 public static final String EXTRA_VOLUME_STATE = "android.os.storage.extra.VOLUME_STATE";
	 public static final String EXTRA_VOLUME_ID = "android.os.storage.extra.VOLUME_ID";  
}
