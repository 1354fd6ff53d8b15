/*
 * Singleton that owns a background download loop for programs held in DataStorage.
 * CreateResourceService builds the first instance, whose constructor starts the loop at once;
 * later calls return that instance and ignore their context. addTask and addGpsTask store tasks
 * and clear static flags, which the loop polls every 200 ms. Based on them it fetches GPS
 * programs, promotes a due timed task, or downloads pending normal programs. Results go out
 * through an AIDL connection service, a reply broadcast, or an HTTP POST to a configured
 * notification URL.
 */
package com.dordador.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dordador.command.reply.ErrorReply;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.ProgramsTask;
import com.dordador.dataStorage.DataStorage;
import com.dordador.util.Configurations;
import com.dordador.util.DownloadGPSProgram;
import com.dordador.util.DownloadGPSResult;
import com.dordador.util.DownloadProgram;
import com.dordador.util.DownloadResult;
import com.dordador.util.Servant;
import com.dordador.xy.conn.aidl.ConnService;
import com.dordador.xycmd.DownloadError;
import com.dordador.xycmd.Success;
import com.xy.utils.AidlUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class ResourceService {
	/**
	 * data and mapper must be assigned before startDownload, because the new thread reads both
	 * immediately.
	 */
	private ResourceService(Context context) {
		this.context = context;
		data = DataStorage.getDataStorage(context);
		mapper = new ObjectMapper();
		mapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
		Log.i("ResourceService", "call startDownload");
		startDownload();
	}

	private ObjectMapper mapper;
	public Context context;
	private DataStorage data;

	private static ReentrantLock pLock = new ReentrantLock();

	private static ResourceService instance;

	public static ResourceService getInstance() {
		return instance;
	}

	/**
	 * Only the first caller's context is kept; every later call returns the existing instance
	 * unchanged.
	 */
	public static ResourceService CreateResourceService(Context context) {
		if (instance == null)
			instance = new ResourceService(context);

		return instance;
	}

	/**
	 * On AddNormal, raises cancelDownload (the loop resets it when its next batch starts) and
	 * waits one second. It then clears taskDownloaded so the loop reads the pending programs
	 * again. Any other result throws, naming a null item, a null program, or a generic failure.
	 */
	public void addTask(ProgramsTask task) throws Exception {
		int result = data.addTask(task);
		if (result == DataStorage.AddTaskResult.AddNormal) {
			DownloadProgram.justCheck = false;
			Log.i("TaskService", "addTask result normal");
			cancelDownload = true;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			taskDownloaded = false;
		} else {
			if (result == DataStorage.AddTaskResult.AddErrorItemIsNull)
				throw new Exception("TaskItem is null");
			else if (result == DataStorage.AddTaskResult.AddErrorProgramIsNull)
				throw new Exception("Program is null");
			else
				throw new Exception("failed to add task");
		}
	}

	/**
	 * Unlike addTask, there is no cancel or wait. Success clears gpsTaskDownloaded so the next
	 * pass fetches GPS programs.
	 */
	public void addGpsTask(ProgramsTask task) throws Exception {
		if (data.addGpsTask(task) != DataStorage.AddTaskResult.AddNormal)
			throw new Exception("failed to add task");
		gpsTaskDownloaded = false;
	}

	public Thread dlThread;
	public Thread scheduledAudioThread;
	public Thread realTimeAudioThread;
	public Thread insertThread;
	private String rs_tag = "ResourceService";
	/**
	 * Minute-precision pattern in the default locale, used to parse a timed task's executeDate.
	 */
	public static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());
	public boolean isPlayAudioAllOk = false;

	/**
	 * While true, the loop skips normal downloads. It is volatile because addTask clears it from
	 * another thread.
	 */
	public static volatile boolean taskDownloaded;
	public static volatile boolean gpsTaskDownloaded;
	public static boolean cancelDownload = false;
	public static boolean taskScheduledDownloaded;
	public static boolean taskAudioDownloaded = false;
	/**
	 * True only while the loop is working through a non-empty batch.
	 */
	public static boolean downloading = false;
	public static long heartbeat = 0;
	public static boolean isaddnew;

	public void startDownload()// 开始下载
	{
		dlThread = new DownloadThread();
		dlThread.start();
	}

	public void setTaskAudioDownloaded(boolean flag) {// 主动设置taskAudioDownloaded的状态
		ResourceService.taskAudioDownloaded = flag;
	}

	/**
	 * Runs forever. Each pass sleeps 200 ms, then handles GPS programs, then a due timed task,
	 * then pending normal programs, in that order.
	 */
	private class DownloadThread extends Thread {// 执行所有下载任务的线程
		List<Program> programs = null;

		@Override
		public void run() {
			Log.i("ResourceService", "start download thread");
			while (true) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}

				// GPS 节目：下载后加入GPS节目列表
				if (!gpsTaskDownloaded) {
					// The flag is set before downloading, so a GPS task added during this work
					// clears it again and causes another pass.
					gpsTaskDownloaded = true;
					List<Program> gps = data.getUnDownloadGpsPrograms();
					// The stored GPS list is cleared first; only programs whose download completes
					// are added back in this pass.
					data.clearGpsPrograms();
					for (int i = 0; gps != null && i < gps.size(); i++) {
						DownloadGPSProgram dgp = new DownloadGPSProgram(context, gps.get(i), 0);
						dgp.startDownload();
						dgp.waitAllComplete();
						// The status is read from the static result after waitAllComplete, so each
						// program is finished before it is checked.
						if (DownloadGPSProgram.result.status == DownloadGPSResult.COMPLETE) {
							gps.get(i).LastSource();
							gps.get(i).downloaded = true;
							data.addGpsProgram(gps.get(i));
						}
					}
				}

				try {// 定时任务到了执行时间就转为当前任务并下载
					// A timed task whose executeDate is not after now is moved to the current
					// task. For example, one set a minute ago qualifies. taskDownloaded is cleared
					// only if the move returns AddNormal, and a parse failure is printed without
					// stopping the pass.
					ProgramsTask timed = data.getTimedTask();
					if (timed != null && !format.parse(timed.executeDate).after(new Date())
							&& data.timedTaskMovetoTask() == DataStorage.AddTaskResult.AddNormal)
						taskDownloaded = false;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (taskDownloaded) {

					continue;
				}

				programs = data.getUnDownloadPrograms();

				// An empty or missing list marks downloading false and adds a 300 ms wait before
				// the next pass.
				if (programs == null || programs.size() == 0) {
					try {
						Thread.sleep(300);
					} catch (Exception ex) {

					}
					downloading = false;
					continue;
				}

				int listSize = programs.size();
				Log.i("TaskService", "have to download programs " + listSize);

				String taskId = "";

				downloading = true;
				cancelDownload = false;
				Log.i("ResourceService", "check diskspace");
				// The need is the sum of needDiskspace over the batch. If space is still short
				// after cleanup, the first program's command gets an error reply and the batch is
				// dropped. taskDownloaded stays false, so a later pass tries again.
				long dataspace = getNeedDiskSpace(programs);
				if (!checkStorage(dataspace)) {
					replyMessage(programs.get(0).commandId,
							"Insufficient disk space");
					downloading = false;
					programs.clear();
					continue;
				}

				// Acknowledges the first program's commandId through the connection service before
				// any download; a failed bind or send is only printed.
				try {
					IBinder service = new AidlUtil(context, new Intent(
							"dordador.intent.action.CONNECTION_INFO"))
							.getIBinder();
					ConnService.Stub.asInterface(service).send(
							mapper.writeValueAsString(new Success(programs
									.get(0).commandId)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Stays true only if no program in the batch is cancelled or fails. A false value
				// leaves taskDownloaded false, so later passes fetch the pending list again.
				boolean processed = true;
				for (int index = 0; index < listSize; index++) {
					// Programs already downloaded, or marked blockDownload after an earlier
					// failure, are skipped.
					if (programs.get(index).downloaded == true
							|| programs.get(index).blockDownload == true) {// 跳过已经下载了的节目
						continue;
					}

					String name = programs.get(index).name;
					Log.i("TaskService", "start to download " + name);
					long needDs = 0;

					// needDs is the size still to fetch from this index to the end, counting only
					// programs not yet downloaded. For example, sizes 100, 200, 300 with the first
					// done give 500 at index 1.
					for (int i = index; i < listSize; i++) {
						if (!programs.get(i).downloaded)
							needDs += programs.get(i).totalSize;
					}
					DownloadProgram dp = new DownloadProgram(context,
							programs.get(index), needDs);

					dp.startDownload();

					dp.waitAllComplete();
					Log.i("TaskService", "wait ok");
					if (DownloadProgram.result.status == DownloadResult.COMPLETE) {
						Log.i("TaskService",
								"DownloadProgram.result.status = DownloadResult.COMPLETE");
						// When the first program completes, its commandId becomes the task id and
						// the stored program list is cleared. The new programs then replace the
						// old ones as each is added.
						if (index == 0) {
							taskId = programs.get(index).commandId;
							data.clearPrograms();
						}
						Log.i(rs_tag, "download ok - " + name);

						// The program's own adjustment methods run before it is marked downloaded
						// and stored.
						programs.get(index).versionCast();
						programs.get(index).LastSource();

						programs.get(index).fixSchedule();

						programs.get(index).findLongestLayer();

						programs.get(index).downloaded = true;

						Log.e("zby", "normal添加数据到DataStorage");
						data.addProgram(programs.get(index));

					}

					else if (DownloadProgram.result.status == DownloadResult.CANCELDOWNLOAD) {
						// A cancel stops the whole batch after reporting. Programs flagged
						// isOthers POST a DownloadError to the notificationURL value with the card
						// id header; others get a reply broadcast.
						Log.i("TaskService",
								"DownloadProgram.result.status = DownloadResult.CANCELDOWNLOAD");
						processed = false;
						downloading = false;
						if (programs.get(index).isOthers) {
							try {
								MediaType JSON = MediaType
										.parse("application/json; charset=utf-8");
								OkHttpClient client = new OkHttpClient();
								RequestBody body = RequestBody
										.create(JSON,
												new Gson().toJson(new DownloadError(
														programs.get(index).commandId,
														DownloadProgram.result.errMsg)));
								Configurations configurations = Configurations
										.getConfigurations(context
												.getApplicationContext());
								String url = configurations
										.getValue("notificationURL");
								Request request = new Request.Builder().url(url)
										.post(body)
										.header("Content-Type", "application/json")
										.header("Card-Id", Servant.getCardId())
										.build();
								Response response = client.newCall(request)
										.execute();
								response.isSuccessful();
								response.body().close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							replyMessage(programs.get(index).commandId,
									DownloadProgram.result.errMsg);
						}
						break;
					} else {
						// Other failures report the same way but continue with the next program.
						Log.i("TaskService", "DownloadProgram.result.status = others");
						if (programs.get(index).isOthers) {
							try {
								MediaType JSON = MediaType
										.parse("application/json; charset=utf-8");
								OkHttpClient client = new OkHttpClient();
								RequestBody body = RequestBody
										.create(JSON,
												new Gson().toJson(new DownloadError(
														programs.get(index).commandId,
														DownloadProgram.result.errMsg)));
								Configurations configurations = Configurations
										.getConfigurations(context
												.getApplicationContext());
								String url = configurations
										.getValue("notificationURL");
								Request request = new Request.Builder().url(url)
										.post(body)
										.header("Content-Type", "application/json")
										.header("Card-Id", Servant.getCardId())
										.build();
								Response response = client.newCall(request)
										.execute();
								response.isSuccessful();
								response.body().close();
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// Marking blockDownload makes later passes skip this program instead
							// of retrying it.
							programs.get(index).blockDownload = true;
							replyMessage(programs.get(index).commandId,
									DownloadProgram.result.errMsg);

						}
						processed = false;

					}

				}
				// Only a fully successful batch broadcasts download-ok to the player package and
				// sends Success, then sets taskDownloaded. The task id is empty if program 0 did
				// not complete in this batch.
				if (processed) {
					Intent intent = new Intent();
					intent.setAction("com.dordador.download.ok");
					intent.setPackage("com.dordador.xixunplayer");
					context.sendBroadcast(intent);
					Log.e("zby", "normal all download");
					try {
						IBinder service = new AidlUtil(context, new Intent(
								"dordador.intent.action.CONNECTION_INFO"))
								.getIBinder();
						ConnService.Stub.asInterface(service).send(
								mapper.writeValueAsString(new Success(taskId)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					taskDownloaded = true;
				}
				// The list is cleared whatever the outcome; the next pass reads it again from
				// storage.
				programs.clear();
				Log.i("TaskService", "after clear program its size is:"
						+ programs.size());
				downloading = false;
			}
		}
	}

	public static class DownLoadScheduledAudioThread extends Thread {
		@Override
		public void run() {
		}
	}

	/**
	 * Sums needDiskspace over the list; an empty list gives 0.
	 */
	public long getNeedDiskSpace(List<Program> list) {
		long res = 0;
		for (Program program : list) {
			res += program.needDiskspace;
		}
		return res;
	}

	/**
	 * Free space must exceed the need by more than a 10 MiB margin. With external storage present,
	 * it checks external, then external again after cleanUpNotUse, then internal. Without it,
	 * internal is checked before and after cleanup. For example, 50 MiB free against 45 MiB needed
	 * fails, since 50 − 10 = 40 is not above 45.
	 */
	public boolean checkStorage(long dspace) {
		if (Servant.externalMemoryAvailable()) {
			if (Servant.getAvailableExternalMemorySize() - 10 * 1024 * 1024 > dspace)
				return true;
			else {
				data.cleanUpNotUse();
				if (Servant.getAvailableExternalMemorySize() - 10 * 1024 * 1024 > dspace)
					return true;
				else {
					if (Servant.getAvailableInternalMemorySize() - 10 * 1024
							* 1024 > dspace)
						return true;
					else
						return false;
				}
			}
		} else {
			if (Servant.getAvailableInternalMemorySize() - 10 * 1024 * 1024 > dspace)
				return true;
			else {
				data.cleanUpNotUse();
				if (Servant.getAvailableInternalMemorySize() - 10 * 1024
						* 1024 > dspace)
					return true;
				else
					return false;
			}
		}
	}

	/**
	 * Broadcasts an ErrorReply holding the command id and message under the "reply" extra.
	 */
	private void replyMessage(String id, String message) {
		Intent intent = new Intent("dordador.intent.action.REPLY");
		intent.putExtra("reply", new ErrorReply(id, message));
		context.sendBroadcast(intent);
	}
}
