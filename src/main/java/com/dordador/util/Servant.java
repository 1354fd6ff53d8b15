/*
 * Static helpers for the player: storage paths and free space, schedule time and weekday checks,
 * position tests against a program's polygon or circle, USB polling and zipped program import. The
 * USB path relies on two static fields set from outside: CheckUDisk turns BC_USB_MOUNT into a
 * once-per-insertion signal, and getProgramFromUSB lists EcardUDisk. USB and explicit imports both
 * go through unzipProgram, which extracts, parses and stores the program.
 */
package com.dordador.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.dordador.contract.model.Coords;
import com.dordador.contract.model.Layer;
import com.dordador.contract.model.PlayDordadorTask;
import com.dordador.contract.model.Program;
import com.dordador.contract.model.Schedule;
import com.dordador.contract.model.Source;
import com.dordador.dataStorage.DataStorage;
import com.dordador.joey.aidlset.CommunicationJoey;
import com.dordador.service.CardService;
import com.dordador.service.TaskMessageReceiver;
import com.dordador.service.TaskSocketServer;
import com.xy.utils.StorageUtil;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Servant {
	private static final String TAG = "servant";

	// U盘挂载标志与挂载路径，由TaskMessageReceiver设置
	public static boolean BC_USB_MOUNT = false;
	public static String EcardUDisk = "";
	// 本次插入是否已经报告过挂载
	private static boolean usbReported = false;

	public static class USBStatus {
		public static final int USB_NONE = 0;
		public static final int USB_MOUNT = 1;
		public static final int USB_WAIT = 2;
	}

	// 早于此时刻(2017-01-01 00:00 UTC)的时间视为未校时
	public static long recent() {
		return 1483228800000L;
	}

	// 内部存储的节目资源目录，以"/"结尾
	public static String getSavePathInternal(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	// 外部存储的节目资源目录，以"/"结尾
	public static String getSavePathExternal() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/xixunprograms/";
	}

	public static boolean externalMemoryAvailable() {
		return StorageUtil.externalMemoryAvailable();
	}

	public static long getAvailableExternalMemorySize() {
		return StorageUtil.getAvailableExternalMemorySize();
	}

	public static long getAvailableInternalMemorySize() {
		return StorageUtil.getAvailableInternalMemorySize();
	}

	// 资源下载地址前缀，后面直接接资源id
	public static String getDownloadUrl(String serverUrl) {
		if (serverUrl == null)
			return "";
		return serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
	}

	public static String getCardId() {
		return CommunicationJoey.getCardId();
	}

	// 记录一条诊断信息到 files/playerMemo.txt
	public static void playerMemo(Context context, String memo) {
		Log.i(TAG, "memo: " + memo);
		try {
			FileWriter w = new FileWriter(new File(context.getFilesDir(), "playerMemo.txt"), true);
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + memo + "\n");
			w.close();
		} catch (Exception e) {
			// Write errors are printed and swallowed, so a failed memo never reaches the caller.
			e.printStackTrace();
		}
	}

	// 从date(yyyy-MM-dd，null为now当天)的hhmm时刻到now经过的毫秒数
	public static long pastMills(String date, String hhmm, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		if (date != null) {
			String[] d = date.split("-");
			// Calendar months are zero-based. A date without three dash-separated numbers throws.
			c.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		}
		String[] t = hhmm.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Seconds and milliseconds are cleared, so counting starts at the exact minute. Example:
		// "08:30" with date null and now at 10:00 that day gives 5,400,000. A later time gives a
		// negative result.
		return now - c.getTimeInMillis();
	}

	// weekFilter中的星期：0为周日，1-6为周一至周六；为空视为不过滤
	public static boolean inWeekFilter(Schedule schedule) {
		if (schedule.weekFilter == null)
			return true;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one gives 0 to 6. Only null skips the
		// filter; an empty list matches no day.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		return schedule.weekFilter.contains(today);
	}

	// 当前位置是否在节目的多边形内，或在节目的点的半径(米)内
	public static boolean isInArea(Context context, Program program) {
		double lat = TaskMessageReceiver.latitude;
		double lng = TaskMessageReceiver.longitude;
		if (program.polygon != null && program.polygon.paths != null) {
			List<Coords> paths = program.polygon.paths;
			boolean inside = false;
			// Ray casting: j trails i, so the edge from the last vertex back to the first is
			// included. Each edge that straddles the latitude, with its crossing east of lng,
			// flips inside, and an odd count means inside. The straddle test keeps b.lat - a.lat
			// nonzero, and an empty path list gives false.
			for (int i = 0, j = paths.size() - 1; i < paths.size(); j = i++) {
				Coords a = paths.get(i);
				Coords b = paths.get(j);
				if ((a.lat > lat) != (b.lat > lat) && lng < (b.lng - a.lng) * (lat - a.lat) / (b.lat - a.lat) + a.lng)
					inside = !inside;
			}
			return inside;
		}
		// A polygon, when present, decides alone even if a point is also set.
		if (program.point != null) {
			return distance(lat, lng, program.point.lat, program.point.lng) <= program.point.radius;
		}
		return false;
	}

	// 两点间的球面距离(米)
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine form: h lies in [0, 1] and the arc is 2R·asin(√h). One degree of latitude
		// comes to about 111,319 m.
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}

	// 每次插入U盘只报告一次USB_MOUNT，之后为USB_WAIT，拔出后为USB_NONE
	public static int CheckUDisk() {
		// Only a call that sees the flag down resets usbReported. Sequence: while mounted, the
		// first call gives USB_MOUNT and each later call USB_WAIT. Unmounted gives USB_NONE, and
		// the next insertion gives USB_MOUNT again.
		if (!BC_USB_MOUNT) {
			usbReported = false;
			return USBStatus.USB_NONE;
		}
		if (usbReported)
			return USBStatus.USB_WAIT;
		usbReported = true;
		return USBStatus.USB_MOUNT;
	}

	// U盘根目录下的节目包(.zip)
	public static Program getProgramFromUSB(Context context, String password) {
		File[] files = new File(EcardUDisk).listFiles();
		if (files == null)
			return null;
		// Sorting by path takes the first .zip in name order, matched without regard to case. Any
		// other packages are ignored.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(".zip")) {
				Log.i("USB", "usb program package " + f.getPath());
				return unzipProgram(context, f.getPath(), password);
			}
		}
		return null;
	}

	public static Program importZipProgram(Context context, String zipPath, String password) {
		Program program = unzipProgram(context, zipPath, password);
		if (program != null) {
			Intent intent = new Intent();
			intent.setAction("com.dordador.usb.program.ok");
			// Sent only after a successful import, and only to that package.
			intent.setPackage("com.dordador.xixunplayer");
			context.sendBroadcast(intent);
		}
		return program;
	}

	/**
	 * 节目包与局域网推送相同：包的根目录下的文件program(PlayDordadorTask JSON)及以资源id命名的资源文件。
	 * 解压到usbProgram目录，取第一个节目存为U盘节目。
	 */
	private static Program unzipProgram(Context context, String zipPath, String password) {
		try {
			// The target is usbProgram/ under external storage when available, else under the
			// internal files directory. Each source's localPath points into this same dir.
			String dir = (externalMemoryAvailable() ? getSavePathExternal() : getSavePathInternal(context)) + "usbProgram/";
			ZipFile zip = new ZipFile(zipPath, password == null ? null : password.toCharArray());
			zip.extractAll(dir);
			zip.close();
			String json = TaskSocketServer.readFileContent(dir + "program");
			if (json == null)
				return null;
			PlayDordadorTask task = CardService.mapper.readValue(json, PlayDordadorTask.class);
			// Only the first item's program is used. An empty item list, a bad password or any
			// parse or I/O failure ends in the catch with null.
			Program program = task.task.items.get(0)._program;
			for (Layer layer : program.layers) {
				for (Source source : layer.sources) {
					source.localPath = dir + source.id;
				}
			}
			program.versionCast();
			program.LastSource();
			program.findLongestLayer();
			program.program_type = "usb";
			DataStorage.getDataStorage(context).setUSBProgram(program);
			return program;
		} catch (Exception e) {
			Log.w(TAG, "import program package " + zipPath + " failed: " + e);
			return null;
		}
	}

	// 按显示尺寸采样解码图片，无法解码时返回null
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while halving again still covers the target on both axes. Example:
		// 1920x1080 into 400x300 stops at 2 (960x540), since 270 < 300. A non-positive target
		// keeps full size, as do bounds that could not be read.
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
