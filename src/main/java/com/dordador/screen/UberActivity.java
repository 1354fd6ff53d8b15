/*
 * Runs a full-screen player that shows an idle logo until programs arrive, then plays a list of
 * Program objects one after another in the play layout. Broadcasts for download, offline, USB and
 * resume events reload that list from DataStorage and call play(), and a sync Timer restarts the
 * list from its first program at fixed boundaries derived from the summed longest-layer lengths.
 * Messages to MyHandler on the main thread drive item start and finish, program changes, sync
 * restarts, interrupts and logo changes. The programs list is shared with the CheckIdle thread
 * under pLock, and CheckIdle finishes the activity when no item has started for longer than one
 * pass of the list.
 */
package com.dordador.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dordador.contract.model.Layer;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.Source;
import com.dordador.dataStorage.DataStorage;
import com.dordador.joey.aidlset.CommunicationJoey;
import com.dordador.service.TaskService;
import com.dordador.util.Configurations;
import com.dordador.util.Servant;
import com.dordador.xixunplayer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class UberActivity extends Activity {
	public static final String TAG = "UBer";
	public static boolean interrupt = false;
	
	private FrameLayout ly_play, ly_insert, ly_idle;
	private ObjectMapper mapper;
	public static final String ACTION_OFFLINE_PROGRAM_OK = "com.dordador.offline_program_ok";
	public static final String ACTION_DOWNLOAD_OK = "com.dordador.download.ok";
	public static final String ACTION_RESUME_PLAYER = "com.dordador.resume.player";
	public static final String ACTION_USB_PROGRAM_OK = "com.dordador.usb.program.ok";
	public static final String ACTION_DOWNLOAD_INSERT_OK="com.dordador.download.insert.ok";
	

	PlayerMessageReceiver player_r;
	/**
	 * Current play list, replaced by playNormalProgram and playUsbProgram and read by CheckIdle on
	 * another thread, so access to it goes under pLock.
	 */
	List<Program> programs;
	public List<Program> gpsArea = new ArrayList<Program>();
	/**
	 * Set by CheckIdle and onDestroy; it ends the CheckIdle loop.
	 */
	public boolean exit;

	private Handler handler;
	Timer timer;
	/**
	 * Set in onCreate and passed to Program.initLayerLayout as the activity the layers are built
	 * in.
	 */
	private static UberActivity me;
	/**
	 * Position in programs of the program now playing; reloads set it to -1 together with bUpdate.
	 */
	public int playIndex;
	/**
	 * Time of the last MSG_ITEM_START, or of the last check that found an empty list; CheckIdle
	 * measures idle time from it.
	 */
	public long lastTick;
	public boolean bFront;
	Program playing;
	SimpleDateFormat format;
	DataStorage ds;
	BroadcastReceiver receiver;
	/**
	 * When true, the next play() starts at the first program, switches to PLAY mode and then
	 * clears the flag.
	 */
	boolean bUpdate;
	ReentrantLock pLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "UBer activity on create");

		// 设置主页面布局
		setContentView(R.layout.activity_uber);
		initView();

		// 初始化数据库
		ds = DataStorage.getDataStorage(this);

		// 新建节目列表保存器
		programs = new ArrayList<Program>();

		// JSON 转换配置
		mapper = new ObjectMapper();
		// Unknown JSON properties are ignored rather than failing, and exceptions are wrapped in
		// Jackson's mapping exception.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS", Locale
				.getDefault());
		pLock = new ReentrantLock();
		bUpdate = false;
		
		// 获取屏幕真实尺寸
		new Thread() {
			// The screen-size query retries with sleeps, so it runs off the main thread;
			// switchMode and showIdleImage below can run before it has stored a size.
			public void run() {
				getWHfromJoey();
			}
		}.start();

		me = UberActivity.this;

		
		// 初始化样式
		initShowStyle();

		// 初始为待机模式
		switchMode(ShowMode.IDLE);

		// 设置logo
		showIdleImage(IdleImage.logo);

		// 主线程消息接收器
		handler = new MyHandler(this);

		// 注册相关广播
		regReceiver();

		// 注册播放器消息接收器
		player_r = new PlayerMessageReceiver(this);
		// By this point the handler exists, so broadcasts that start playback find it set.
		player_r.registerActions();

		// 启动CardService
		runService();

		// 转移离线节目
		if (ds.initOfflineTask()) {
			// The receiver is registered above before this is sent, so this activity itself picks
			// up the offline-ready broadcast and starts normal playback.
			Intent intent = new Intent();
			intent.setAction(UberActivity.ACTION_OFFLINE_PROGRAM_OK);
			intent.setPackage("com.dordador.xixunplayer");
			sendBroadcast(intent);
		}
		
		// 启动静止状态定时检测
		new CheckIdle().start();
	}

	
	/**
	 * Watchdog thread: finishes the activity when no item has started within the total
	 * longest-layer time of the whole list.
	 */
	private class CheckIdle extends Thread{
		public void run() {
			try {
				// Initial 10-second grace before the first check.
				Thread.sleep(1000*10);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			Log.i("Uber", "to check idle");
			// 每次循环休息2700毫秒
			while (!exit) {
				try {
					Thread.sleep(2700);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 取出播放节目列表
				int maxIdle = 0;
				pLock.lock();
				if (programs==null||programs.size()==0) {
					pLock.unlock();
					// With nothing to play, the idle clock is reset so the wait for programs does
					// not count as idle time.
					lastTick=System.currentTimeMillis();
				} else {
					try {
						for (int i = 0; i < programs.size(); i++) {
							Program p = programs.get(i);
							// Example: two programs with longest layers of 30 and 45 seconds give
							// maxIdle 75, then 75000 ms after the multiply below.
							maxIdle += p.getLongestLayer();
						}
						maxIdle *= 1000;
					} catch (Exception e) {
						e.printStackTrace();
					}
					pLock.unlock();
					// 超过全部节目总时长仍没有素材开始播放则退出
					if (System.currentTimeMillis()-lastTick>maxIdle) {
						// exit also stops this loop once the activity has been asked to finish.
						exit=true;
						UberActivity.this.finish();
					}
				}
			}
		}
	}
	
	
	public Handler getHandler() {
		return handler;
	}

	private void initView() {
		ly_insert = (FrameLayout) findViewById(R.id.ly_insert);
		ly_idle = (FrameLayout) findViewById(R.id.ly_idle);// 待机背景
		ly_play = (FrameLayout) findViewById(R.id.ly_play);
	}

	private static class ShowMode {
		public static final int IDLE = 0;
		public static final int PLAY = 1;
	}

	private static class IdleImage {
		public static final int logo = 0;
		public static final int other = 1;
	}

	public void clearPrograms() {
		pLock.lock();
		if (programs != null) {
			programs.clear();
		}
		pLock.unlock();
	}

	public static UberActivity getMe() {
		return me;
	}

	/**
	 * Cancels the sync timer here, then posts MSG_INTERRUPT_PROGRAM so the view changes run on the
	 * handler's thread; any exception is swallowed.
	 */
	public void interruptProgram() {
		Log.i(TAG, "call interruptProgram");

		try {
			cancelSyncTimer();

			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_INTERRUPT_PROGRAM;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
		}

	}

	public void getWHfromJoey() {
		int counts = 100;
		// The pre-decrement gives at most 99 attempts, about 100 ms apart, before giving up and
		// leaving the stored size unchanged.
		while (--counts > 0) {
			try {
				int height = 0, width = 0;
				height = CommunicationJoey.getCardService(
						getApplicationContext()).getScreenHeight();
				width = CommunicationJoey.getCardService(
						getApplicationContext()).getScreenWidth();
				// A zero height or width counts as not ready yet and is retried.
				if (height == 0 || width == 0) {
					Thread.sleep(100);
				} else {
					Configurations con = Configurations
							.getConfigurations(getApplicationContext());
					con.setValue("screenHeight", String.valueOf(height));
					con.setValue("screenWidth", String.valueOf(width));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(100);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}
	}

	public Program getProgram() {
		return playing;
	}

	/**
	 * Requires playing to be non-null; every shown caller checks this or has just set it. Each
	 * layer's views are cleared, its sources finished, and the layer removed from ly_play.
	 */
	public void removeAllViews(boolean withClear) {
		Log.e(TAG, "removeAllViews");
		for (Layer l : playing.layers) {
			try {
				l.layerLayout.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (Source s : l.sources) {
				s.finish();
				if (withClear)
					s.clear();
			}
			ly_play.removeView(l.layerLayout);
		}
	}

	/**
	 * Picks the next program under pLock and plays it outside the lock. After a reload bUpdate
	 * restarts at index 0; otherwise the index advances and wraps, e.g. with 3 programs index 2
	 * goes back to 0.
	 */
	private void play() {
		Log.i(TAG, "play()");
		Program p = null;
		pLock.lock();
		if (programs == null || programs.size() == 0) {
			pLock.unlock();
			Log.i(TAG, "无常规节目");
			return;
		}
		Log.i(TAG, "program size " + programs.size());
		if (bUpdate) {
			playIndex = 0;
			p = programs.get(playIndex);
			bUpdate = false;
			Log.e(TAG, "bUpdate==true and go to play the first program");
			// 切换到播放模式
			switchMode(ShowMode.PLAY);
		} else {
			playIndex++;
			if (playIndex >= programs.size()) {
				playIndex = 0;
			}
			p = programs.get(playIndex);
		}
		pLock.unlock();

		playProgram(p);
		return;
	}

	/**
	 * No bounds check on indx; the shown caller passes an index already reduced modulo the list
	 * size.
	 */
	private void play(int indx) {
		Log.i(TAG, "" + indx);
		Program p = null;
		pLock.lock();
		if (bUpdate) {
			p = programs.get(indx);
			bUpdate = false;
			Log.e(TAG, "bUpdate==true and go to play the first program");
			// 切换到播放模式
			switchMode(ShowMode.PLAY);
		} else {
			p = programs.get(indx);
		}
		pLock.unlock();

		playProgram(p, indx);
		return;
	}

	/**
	 * Logs the start to DataStorage, records it as playing, hides the idle layer, builds the layer
	 * views in ly_play, then starts the program with the handler that MyHandler's cases run on.
	 */
	private void playProgram(Program p) {
		p.startTick = System.currentTimeMillis();
		ds.saveProgramLog(p.id, p.name, p.startTick, p.program_type);
		playing = p;
		// 隐藏idle画面
		ly_idle.setVisibility(View.GONE);
		// 初始化节目的layer
		p.initLayerLayout(me, ly_play);
		// 开启节目
		p.screen(handler);
	}

	/**
	 * Same as playProgram(p) except the index is passed on to Program.screen.
	 */
	private void playProgram(Program p, int indx) {
		p.startTick = System.currentTimeMillis();
		ds.saveProgramLog(p.id, p.name, p.startTick, p.program_type);
		playing = p;
		// 隐藏idle画面
		ly_idle.setVisibility(View.GONE);
		// 初始化节目的layer
		p.initLayerLayout(me, ly_play);
		// 开启节目
		p.screen(handler, indx);
	}

	private void initShowStyle() {
		Drawable b = getResources().getDrawable(R.drawable.bkcolor);
		getWindow().setBackgroundDrawable(b);
		getWindow().getDecorView().setSystemUiVisibility(8);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Uses the image_logo file in the app's files directory when it exists, otherwise the bundled
	 * logo1 resource, which is also the fallback on any exception. Any type other than logo leaves
	 * the bitmap null. The bitmap is tiled to a view of the configured screen size, or 1280x512 if
	 * reading the size throws, and the idle layer is shown while play is hidden.
	 */
	public void showIdleImage(int type) {
		Bitmap b = null;
		try {
			if (type == IdleImage.logo) {
				if (new File(getApplicationContext().getFilesDir()
						+ "/image_logo").exists()) {
					b = BitmapFactory.decodeFile(getApplicationContext()
							.getFilesDir() + "/image_logo");
				} else {
					b = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo1);
				}
			}
		} catch (Exception e) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.logo1);
		}

		// 获得设置自适应的图片
		int screenHeight = 512, screenWidth = 1280;
		try {
			Configurations con = Configurations.getConfigurations(getApplicationContext());
			screenWidth = con.getScreenWidth();
			screenHeight = con.getScreenHeight();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		try {
			ly_idle.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ImageView iv = new ImageView(this);
			BitmapDrawable b2 = new BitmapDrawable(b);
			b2.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			iv.setBackgroundDrawable(b2);
			AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0,
					0);
			ly_idle.addView(iv, param);
			Log.e(TAG, "setIdle");
			ly_idle.setVisibility(View.VISIBLE);
			ly_play.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runService() {
		Log.i(TAG, "to start cardService");
		Intent i = new Intent("com.dordador.action.CardService");
		i.setPackage("com.dordador.xixunplayer");
		startService(i);
	}

	/**
	 * RESUME_PLAYER does nothing while a program is playing; otherwise a stored USB program takes
	 * priority over the normal list.
	 */
	private void regReceiver() {
		Log.i(TAG, "UBer_regReceiver()");
		IntentFilter f = new IntentFilter();
		f.addAction(ACTION_DOWNLOAD_OK);
		f.addAction(ACTION_RESUME_PLAYER);
		f.addAction(ACTION_USB_PROGRAM_OK);
		f.addAction(ACTION_OFFLINE_PROGRAM_OK);
		f.addAction(ACTION_DOWNLOAD_INSERT_OK);
		receiver = new BroadcastReceiver() {  
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive：" + intent.getAction());
				switch (intent.getAction()) {
				case ACTION_DOWNLOAD_OK:
					playNormalProgram();
					break;
				case ACTION_OFFLINE_PROGRAM_OK:
					playNormalProgram();
					break;
				case ACTION_RESUME_PLAYER:
					if (playing != null) {
						break;
					}
					Program p = ds.getUSBProgram();
					if (p != null)
						playUsbProgram();
					else
						playNormalProgram();
					break;

				case ACTION_USB_PROGRAM_OK:
					playUsbProgram();
					break;
				}

			}
		};
		registerReceiver(receiver, f);
	}

	// 播放常规节目逻辑
	public void playNormalProgram() {
		String s = Configurations.getConfigurations(UberActivity.this).getValue(
						"pauseplayer");
		// Returns without touching the current playback when the pauseplayer setting is "true"; a
		// missing value reads as "".
		if (s.equals("true"))
			return;
		// 置更新标记
		bUpdate = true;
		// Together with bUpdate this makes play() start again from the first program of the
		// reloaded list.
		playIndex = -1;

		// 重新加载已下载的节目
		// The GPS programs whose area holds the position (gpsinfo, toggleGps on) play instead.
		pLock.lock();
		programs = gpsArea.isEmpty() ? ds.getDownloadedPrograms() : new ArrayList<Program>(gpsArea);
		pLock.unlock();

		// The running program's timer and views are stopped before play() so its layers do not
		// stay in ly_play.
		if (playing != null) {
			Log.i(TAG, "current playing is " + playing.name);
			playing.timerCancel();
			removeAllViews(false);
			play();
		} else {
			play();
		}
		// Restarts the sync cycle from the new list's total length.
		setSyncTimer(programs);
	}
	
	// 播放U盘节目
		public void playUsbProgram() {
			// Does nothing when no USB program is stored; otherwise the play list becomes that
			// single program.
			Program p = ds.getUSBProgram();
			if (p != null) {
				pLock.lock();
				programs.clear();
				programs.add(p);
				pLock.unlock();
				playIndex = -1;
				// 置更新标记
				bUpdate = true;
				if (playing != null) {
					playing.timerCancel();
					removeAllViews(false);
					play();
				} else {
					play();
				}
				setSyncTimer(programs);
			}
		}

	// 生成一个定时器，在节目更新后定时的起点重新开始播放（即同步功能）

	public void cancelSyncTimer() {
		// The timer is set to null because a cancelled java.util.Timer cannot accept new tasks;
		// the next schedule creates a fresh one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Sums each program's longest layer in seconds to get the cycle length in ms, then schedules
	 * the first sync at the next multiple of that cycle counted from Servant.pastMills for
	 * "00:00". Example: programs of 20 s and 40 s give span 60000; if pastMills is 125000, 125000
	 * % 60000 = 5000 and the delay is 55000 ms.
	 */
	public void setSyncTimer(List<Program> p) {
		if (p == null || p.size() == 0) {
			return;
		}
		cancelSyncTimer();
		int seconds = 0;
		for (int i = 0; i < p.size(); i++) {
			p.get(i).findLongestLayer();
			seconds += p.get(i).getLongestLayer();
		}
		final int span = seconds * 1000;
		// A zero span would make the modulo below divide by zero, so no timer is set in that case.
		if (span > 0) {
			long now = System.currentTimeMillis();
			long pastMills = Servant.pastMills(null, "00:00", now);
			long delay = span - (pastMills % span);
			Log.i(TAG, "delay " + delay);
			final Date sTime = new Date(now + delay);
			if (timer == null) {
				timer = new Timer();
			}
			TimerTask t2 = new TimerTask() {
				public void run() {
					// 发送同步播放的消息到主线程
					Message msg = handler.obtainMessage();
					msg.what = MSG_SYNC_PLAY;
					msg.arg1 = span;// 将时间span携带进类
					handler.sendMessage(msg);
				}
			};
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.i(TAG, "first sync time " + f.format(sTime) + "  tick:"
					+ sTime.getTime());
			timer.schedule(t2, sTime);
		} else {
			Log.i(TAG, "program layer span == 0");
		}
	}

	/**
	 * Schedules the following sync from the span carried in the message. The extra second means a
	 * task that fired a little before the boundary does not get a delay of only a few ms and fire
	 * twice: with span 60000 and pastMills 59990, 60990 % 60000 = 990 gives a delay of 59010.
	 */
	public void nextSync(int m) {
		final int span = m;
		long now = System.currentTimeMillis() + 1000;
		long pastMills = Servant.pastMills(null, "00:00", now);
		long delay = span - (pastMills % span);
		Log.i(TAG, "delay " + delay);
		final Date sTime = new Date(now + delay);
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask t2 = new TimerTask() {
			public void run() {
				// 发送同步播放的消息到主线程
				Message msg = handler.obtainMessage();
				msg.what = MSG_SYNC_PLAY;
				msg.arg1 = span;// 将时间span携带进类
				handler.sendMessage(msg);
			}
		};
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.i(TAG, "sync time " + f.format(sTime) + "  tick:" + sTime.getTime());
		timer.schedule(t2, sTime);
	}

	// 主线程消息处理
	private static final int MSG_ITEM_START = 11111111;
	private static final int MSG_ITEM_FINISH = 11111112;
	private static final int MSG_PROGRAM_START = 11111115;
	private static final int MSG_PROGRAM_FINISH = 11111114;
	private static final int MSG_PROGRAM_FINISH_AND_STOP = 111111121;
	private static final int MSG_SYNC_PLAY = 11111118;
	private static final int MSG_INTERRUPT_PROGRAM = 11111116;
	private static final int MSG_SHOW_LOGO = 11111117;
	public static final int MSG_CHANGE_LOGO = 2321255;

	/**
	 * Holds the activity weakly so the handler's queued messages do not keep a destroyed activity
	 * alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<UberActivity> mActivity;

		MyHandler(UberActivity main) {
			mActivity = new WeakReference<UberActivity>(main);
		}


		
		public void handleMessage(Message msg) {
			UberActivity ua = mActivity.get();

			switch (msg.what) {
			
			// 更新开机logo
			case MSG_CHANGE_LOGO:
				ua.showIdleImage(IdleImage.logo);
				break;

			// 开始播放一个窗口内的素材
			case MSG_ITEM_START:
				try {
					Source s = (Source) msg.obj;
					if (s != null) {
						ua.lastTick = System.currentTimeMillis();
						s.show(ua);
						Log.i(TAG, "start " + s.name);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// 停止播放一个窗口内的素材
			case MSG_ITEM_FINISH:
				try {
					Source s = (Source) msg.obj;
					if (s != null) {
						Log.i(TAG, "finish " + s.name);
						s.finish();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// 结束当前节目并播放指定序号的节目
			case MSG_PROGRAM_FINISH_AND_STOP:
				// The remote control's code 0 (index -8) returns to the normal list.
				if (msg.arg1 == -8) {
					ua.playNormalProgram();
					break;
				}
				try {
					if (ua.playing != null) {
						ua.playing.played_count = 1;
						ua.playing.timerCancel();
						ua.removeAllViews(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				int indx = msg.arg1;
				Log.i(TAG, "MSG_PROGRAM_FINISH_AND_STOP:" + indx);
				// The index wraps around the list; the sync timer would return to the list.
				if (ua.programs.size() > 0) {
					ua.cancelSyncTimer();
					// Example: indx -1 with 3 programs gives (-1 + 3) % 3 = 2, the last program.
					ua.play(TaskService.rcProgramIndex = (indx + ua.programs.size()) % ua.programs.size());
				}
				break;

			// 一个节目播放结束
			case MSG_PROGRAM_FINISH:
				Log.i(TAG, "MSG_PROGRAM_FINISH");
				// At the last program nothing is advanced here; the sync timer's MSG_SYNC_PLAY
				// restarts the list from the first program.
				if ((ua.playIndex + 1) >= ua.programs.size()) {
					break;
				}
				try {
					if (ua.playing != null) {
						ua.playing.timerCancel();
						ua.removeAllViews(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ua.play();
				break;

			// 节目同步播放的消息
			case MSG_SYNC_PLAY:
				Log.i("UBer_a", "MSG_SYNC_PLAY");
				if (ua == null) {
					break;
				}
				if (ua.playing != null) {
					ua.playing.timerCancel();
					ua.removeAllViews(false);
					// Clearing playing as well keeps the play() below from seeing the old program.
					ua.bUpdate = true; // 标记为从第一个节目开始播放
					ua.playing = null;
				}
				// 开始播放常规节目
				ua.play();
				// 下次同步
				ua.nextSync(msg.arg1);
				break;

			// 中断节目
			case MSG_INTERRUPT_PROGRAM:
				Log.i(TAG, "MSG_INTERRUPT_PROGRAM");
				if (ua != null && ua.playing != null) {
					ua.playing.timerCancel();
					ua.removeAllViews(false);
					Log.i(TAG, "switch mode idle and show logo");
					ua.switchMode(ShowMode.IDLE);
					ua.showIdleImage(IdleImage.logo);
					// With playing cleared, a later RESUME_PLAYER broadcast starts playback again.
					ua.playing = null;
				}
				break;

			case MSG_SHOW_LOGO:
				Log.i(TAG, "MSG_SHOW_LOGO");
				ua.switchMode(ShowMode.IDLE);
				ua.showIdleImage(IdleImage.logo);
				break;
			}
			super.handleMessage(msg);
		}

	}

	@SuppressLint("InlinedApi")
	private void switchMode(int mode)  {
		// Screen size comes from Configurations, with 1280x512 used if reading it throws.
		int screenHeight = 512, screenWidth = 1280;
		try {
			Configurations con = Configurations.getConfigurations(getApplicationContext());
			screenWidth = con.getScreenWidth();
			screenHeight = con.getScreenHeight();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(screenWidth, screenHeight);

		// IDLE only resizes and empties ly_idle; showIdleImage fills it and makes it visible.
		if (mode == ShowMode.IDLE) {
			ly_idle.setLayoutParams(param);
			ly_idle.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			ly_idle.removeAllViews();
		} else if (mode == ShowMode.PLAY) {
			ly_play.setVisibility(View.VISIBLE);
			ly_insert.setVisibility(View.GONE);
			ly_play.setLayoutParams(param);
			ly_play.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			ly_play.removeAllViews();
		} else {
			Log.e(TAG, "switchMode 重新设置layout参数");
			ly_insert.setLayoutParams(param);
			ly_insert.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			ly_insert.removeAllViews();
		}
	}

	public void onResume() {
		Log.i(TAG, "top activity on resume");
		super.onResume();
		// bFront tracks whether the activity is in the foreground.
		bFront = true;
	}

	public void onPause() {
		Log.i(TAG, "top activity on pause");
		super.onPause();
		bFront = false;
	}

	public void onDestroy() {
		// Stops the CheckIdle loop before the receivers are removed and the process exits.
		exit = true;
		Log.i(TAG, "MainActivity on destroy");
		unregisterReceiver(receiver);
		if (player_r != null)
			player_r.unregisterActions();
		Servant.playerMemo(this, "UBer activity on destroy");
		super.onDestroy();
		System.exit(0);
	}



}
