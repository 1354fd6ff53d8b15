/*
 * Downloads every source of a program through one OkHttp client whose network interceptor wraps
 * each response body, so every chunk read is added to a static byte counter and turned into a
 * percentage of the program's total size. Whenever that whole-number percentage changes, speed and
 * remaining time are computed and reported, either as a JSON POST or as a broadcast intent. The
 * constructor must run first because it resets the static result and counter. startDownload then
 * fills in URLs and starts downloads, and waitAllComplete polls the counter until the total is
 * reached or a stall or failure cancels the client.
 */
package com.dordador.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.dordador.command.reply.TaskProgressReply;
import com.dordador.contract.model.FlashSource;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.Source;
import com.dordador.xy.conn.aidl.ConnService;
import com.dordador.xycmd.ProgressData;
import com.xy.utils.AidlUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class DownloadGPSProgram {
	public int progress;
	public static Lock lock = new ReentrantLock();
	/**
	 * Shared across instances and reset by each constructor; the listener adds to it while holding
	 * DownloadProgram.lock, so increments from both download classes exclude each other.
	 */
	public static long downloadedBytes;
	private long startTick;
	/**
	 * Used only for the remaining-time estimate; the percentage comes from dp.totalSize instead.
	 */
	private long remainingSize;
	public int lastProgress;
	private Context context;
	private OkHttpClient client;

	private Program dp;
	private long finishSpeed;
	/**
	 * While true, waitAllComplete sends its final 100% report only for a program whose totalSize
	 * is 0.
	 */
	public static boolean justCheck = true;
	/**
	 * Replaced by each constructor; startDownload, the listener and waitAllComplete all read or
	 * set its status.
	 */
	public static DownloadGPSResult result;

	/**
	 * Runs on every read from a wrapped body and reports only when the whole-number percentage
	 * moves, e.g. 50,000 of 200,000 bytes gives 25.
	 */
	final ProgressListener progressListener = new ProgressListener() {

		@Override
		public void update(long bytesRead, long contentLength, boolean done) {

			Log.i("ResourceService", "lock lock to update progress");
			DownloadProgram.lock.lock();
			downloadedBytes += bytesRead;
			float percent = (float) downloadedBytes / (float) dp.totalSize * 100f;
			DownloadProgram.lock.unlock();
			progress = (int) percent;
			if (progress != lastProgress) {
				if (result.status != DownloadGPSResult.CANCELDOWNLOAD) {
					Log.i("ResourceService", "downloaded bytes:" + downloadedBytes);
					long period = System.currentTimeMillis() - startTick;
					long speedKB = 0;
					// More than a second must have passed, because period/1000 is integer division
					// and would otherwise be 0; e.g. 5,242,880 bytes after 10,000 ms gives 5120 /
					// 10 = 512 KB/s.
					if (period > 0 && period > 1000) {
						speedKB = (downloadedBytes / 1024) / (period / 1000);
					}
					long remainingTime = 0;
					if (speedKB > 0) {
						// Seconds left: with remainingSize 10,485,760 and the figures above,
						// (10,485,760 - 5,242,880) / 1024 / 512 = 10.
						remainingTime = (remainingSize - downloadedBytes) / 1024 / speedKB;
					}
					Log.i("ResourceService", "period[" + (period / 1000) + "] ");
					replyDownloadProgress(progress, speedKB, remainingTime);
					finishSpeed = speedKB;
				} else {
					// Once cancelled, the counter is zeroed instead of being reported.
					downloadedBytes = 0;
					 
				}
				lastProgress = progress;
			}
		}
	};

	public DownloadGPSProgram(Context con, Program item, long remainingSize) {
		this.context = con;
		dp = item;
		this.remainingSize = remainingSize;
		this.startTick = System.currentTimeMillis();
		
		this.client = new OkHttpClient();
		client.setConnectTimeout(60, TimeUnit.SECONDS);
		client.setReadTimeout(60, TimeUnit.SECONDS);
        result = new DownloadGPSResult(DownloadGPSResult.NOTCOMPLETE, "");
		downloadedBytes = 0;
		// A network interceptor sees the body as it is read from the socket, so every download
		// made through this client feeds progressListener.
		client.networkInterceptors().add(new Interceptor() {
			
			@Override
			public Response intercept(Chain chain) throws IOException {
				Response originalResponse = chain.proceed(chain.request());
				return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), progressListener)).build();
				
			}
		});
		 
	}

	/**
	 * Checks once a second. timer snapshots the counter on its first tick and, about 60 ticks
	 * later, cancels if the counter has not moved. It returns after setting COMPLETE once the
	 * counter reaches totalSize, or after cancelling the client's calls and zeroing the counter.
	 */
	public void waitAllComplete() {
		int timer = 1;
		long lastSize = 0;
		while (true) {
			if (result.status != DownloadGPSResult.CANCELDOWNLOAD) {
				if (dp.totalSize > downloadedBytes) {

					if (timer == 1) {
						lastSize = downloadedBytes;
					}
					timer++;
					if (timer > 60) {
						if (lastSize == downloadedBytes) {
							result.status = DownloadGPSResult.CANCELDOWNLOAD;
						}
						timer = 1;

					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					result.status = DownloadGPSResult.COMPLETE;
					if (!justCheck || dp.totalSize == 0) {
						replyDownloadProgress(100, finishSpeed, 0);
					}
					break;
				}

			} else {
				client.cancel("download cancelled.");
				downloadedBytes = 0;
				break;
			}

		}
		 

	}

	/**
	 * Needs at least one layer; with none, the result is marked cancelled with a message. A source
	 * with no URL gets one built from its id: from the preDownloadURL setting for isOthers
	 * programs, which also get notificationURL for progress, and otherwise from the connection
	 * service's prefix.
	 */
	public void startDownload() {
		if (dp.layers != null && dp.layers.size() >= 1) {
			Log.i("ResourceService", "total size:" + dp.totalSize);
			String urlPrefix = getMyWebUrl();
			String othersUrl = "";
			String progressUrl = "";
			try {

				othersUrl = Configurations.getConfigurations(context.getApplicationContext()).getValue("preDownloadURL");
				progressUrl = Configurations.getConfigurations(context.getApplicationContext()).getValue("notificationURL");
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int i = 0; i < dp.layers.size(); i++) {
				List<Source> sources = dp.layers.get(i).sources;
				for (int j = 0; j < sources.size(); j++) {
					if (sources.get(j).url == null || sources.get(j).url.equals("")) {
						if (dp.isOthers) {
							sources.get(j).url = othersUrl + sources.get(j).id;
							sources.get(j).postProgress = progressUrl;
						} else {
							sources.get(j).url = urlPrefix + sources.get(j).id;
							sources.get(j).postProgress = "";
						}
					}
					// Skipped sources are not passed to download; they only get a local path
					// ending in their id, plus ".swf" for Flash sources.
					if (sources.get(j).downloadIgnore) {// 忽略下载
						sources.get(j).writeLocalPath(context);
						if (sources.get(j).getClass().equals(FlashSource.class)) {
							sources.get(j).localPath += sources.get(j).id + ".swf";
						} else {
							sources.get(j).localPath += sources.get(j).id;
						}
					} else {
						// A false return cancels the whole program, and waitAllComplete acts on
						// that at its next tick.
						if (!sources.get(j).download(client,dp.commandId, dp.progressId,context, dp.totalSize, dp.downloadedSize, dp, null))
							result.status = DownloadGPSResult.CANCELDOWNLOAD;
						 
					}
				}
			}
		} else {
			result.status = DownloadGPSResult.CANCELDOWNLOAD;
			result.errMsg = "has no any resource to download";
		}
	}

	/**
	 * Clamps to 100 and waits 2 s before a 100% report. isOthers programs get a JSON POST of
	 * ProgressData with a Card-Id header over a 5-second-timeout client, with failures ignored.
	 * All others get a REPLY broadcast that carries speed and seconds left cast to int.
	 */
	private void replyDownloadProgress(int progress, long speedKB, long remainingTime) {
		if (progress > 100) {
			progress = 100;
		}
		if (progress == 100) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			}

		}
		if(this.dp.isOthers){
			try {
				String url = Configurations.getConfigurations(context.getApplicationContext()).getValue("notificationURL");
				final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(5, TimeUnit.SECONDS);
				client.setWriteTimeout(5, TimeUnit.SECONDS);
				ProgressData progressData = new ProgressData(dp.commandId, dp.progressId, progress);
				String jsonContent = new Gson().toJson(progressData);
				RequestBody requestBody = RequestBody.create(JSON, jsonContent);
				Request request = new Request.Builder().url(url).post(requestBody).header("Content-Type", "application/json").header("Card-Id", Servant.getCardId()).build();
				client.newCall(request).execute().body().close();

			} catch (Exception e) {
			}
		}else {
			Intent i = new Intent("dordador.intent.action.REPLY");
			i.putExtra("reply", new TaskProgressReply(dp.commandId, dp.progressId, progress, (int) speedKB, (int) remainingTime));
			context.sendBroadcast(i);

			Log.i("ResourceService", "speed[" + speedKB + "] remainingTime[" + remainingTime + "]");

			Log.i("ResourceService", "cid[" + dp.commandId + "] pid[" + dp.progressId + "] ::" + progress);
		}
		 
	}

	/**
	 * Asks the bound connection service for its server URL and derives the prefix from it; on any
	 * failure the empty string goes to Servant.getDownloadUrl.
	 */
	private String getMyWebUrl() {// 获取http前缀
		String url = "";
		try {
			Intent intent = new Intent("dordador.intent.action.CONNECTION_INFO");
			AidlUtil ai = new AidlUtil(context, intent);
			ConnService csi = ConnService.Stub.asInterface(ai.getIBinder());
			url = csi.getServerURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Servant.getDownloadUrl(url);
	}

	/**
	 * Passes type and length through to the wrapped body and wraps its source once, caching the
	 * buffered result so repeated source() calls share one counting stream.
	 */
	private static class ProgressResponseBody extends ResponseBody {

		private final ResponseBody responseBody;
		private final ProgressListener progressListener;
		private BufferedSource bufferedSource;

		public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
			this.responseBody = responseBody;
			this.progressListener = progressListener;
		}

		@Override
		public MediaType contentType() {
			return responseBody.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return responseBody.contentLength();
		}

		@Override
		public BufferedSource source() throws IOException {
			if (bufferedSource == null) {
				bufferedSource = Okio.buffer(source(responseBody.source()));
			}
			return bufferedSource;
		}

		private okio.Source source(okio.Source source) {
			return new ForwardingSource(source) {

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);
					// read() returns the number of bytes read, or -1 if this source is exhausted.
					progressListener.update(bytesRead != -1 ? bytesRead : 0, responseBody.contentLength(), bytesRead == -1);
					// At end of stream update still runs but adds 0, so the -1 never reaches the
					// counter.
					return bytesRead;
				}
			};
		}
	}

	interface ProgressListener {
		void update(long bytesRead, long contentLength, boolean done);
	}

}
