/*
 * Declares the base type of every item a layer shows, plus the file download its subclasses can
 * share. Jackson picks the concrete class from the "_type" property among the eighteen names
 * listed. Subclasses supply the abstract lifecycle and download methods. downloadResource is the
 * shared helper: it fetches one file into the save folder, sets localPath and records the file's
 * status in DataStorage. It uses DownloadProgram.lock, and chooses between the byte counters and
 * result objects of DownloadProgram and DownloadGPSProgram by program.program_type.
 */
package com.dordador.contract.model;

import android.content.Context;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dordador.dataStorage.DataStorage;
import com.dordador.dataStorage.Resources;
import com.dordador.util.DownloadGPSProgram;
import com.dordador.util.DownloadProgram;
import com.dordador.util.Servant;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import cn.mivavan.www.analogclock.ClockData;
import okio.BufferedSink;
import okio.Okio;

/**
 * One item of a layer: where and when it shows, its entry and exit effects, and the file it needs.
 * The "_type" member of the JSON names the subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_type", visible = true)
@JsonSubTypes({
		// Each name here must equal the "_type" text in the JSON exactly; a name with no entry in
		// this list has no class to map to.
		@JsonSubTypes.Type(value = ImageSource.class, name = "Image"),
		@JsonSubTypes.Type(value = VideoSource.class, name = "Video"),
		@JsonSubTypes.Type(value = AudioSource.class, name = "Audio"),
		@JsonSubTypes.Type(value = FlashSource.class, name = "Flash"),
		@JsonSubTypes.Type(value = WebURL.class, name = "WebURL"),
		@JsonSubTypes.Type(value = MultiLineTextSource.class, name = "MultiLineText"),
		@JsonSubTypes.Type(value = MultiLineTextV2Source.class, name = "MultiLineTextV2"),
		@JsonSubTypes.Type(value = SingleLineTextV2Source.class, name = "SingleLineTextV2"),
		@JsonSubTypes.Type(value = JinHuaMultiLineSource.class, name = "JinHuaMultiLine"),
		@JsonSubTypes.Type(value = DigitalClockSource.class, name = "DigitalClock"),
		@JsonSubTypes.Type(value = DigitalClockNew.class, name = "DigitalClockNew"),
		@JsonSubTypes.Type(value = CountdownSource.class, name = "Countdown"),
		@JsonSubTypes.Type(value = WeatherSource.class, name = "Weather"),
		@JsonSubTypes.Type(value = BaiduWeatherSource.class, name = "BaiduWeather"),
		@JsonSubTypes.Type(value = BaiduWeatherImage.class, name = "BaiduWeatherImage"),
		@JsonSubTypes.Type(value = MultiPng.class, name = "MultiPng"),
		@JsonSubTypes.Type(value = PlainText.class, name = "PlainText"),
		@JsonSubTypes.Type(value = ClockData.class, name = "AnalogClock") })
public abstract class Source implements Serializable {

	private static final long serialVersionUID = -5264118654L;

	public String id;
	public String name;
	public String url;
	public String md5;
	public String localPath;
	public String postProgress;
	public long size;
	public int index;
	public int playTime;
	public int timeSpan;
	public int paddingBefore;
	public int left;
	public int top;
	public int width;
	public int height;
	public EffectType entryEffect;
	public EffectType exitEffect;
	public int entryEffectTimeSpan;
	public int exitEffectTimeSpan;
	public boolean animationEnable;
	public boolean downloadIgnore;
	public boolean resource_downloaded;

	// @JsonIgnore keeps this out of the JSON, so a source read from JSON has it null until some
	// code assigns it.
	@JsonIgnore
	public AbsoluteLayout layerLayout;

	public abstract void prepare(Context context);

	public abstract void show(Context context);

	public abstract void remove();

	public abstract void finish();

	public abstract void clear();

	public abstract boolean download(OkHttpClient client, String commandId, String progressId, Context context,
			long totalSize, long downloadedSize, Program program, String resId);

	// Sets localPath to the save folder alone, with no file name, whereas downloadResource appends
	// the resource id.
	public void writeLocalPath(Context context) {
		localPath = Servant.getSavePathInternal(context);
	}

	/**
	 * Fetches the file resId (null: this source's own file) into the save folder and records it.
	 * The body is read through the client's interceptor, which counts the bytes into
	 * DownloadProgram.downloadedBytes; a file already complete is not fetched, and its bytes are
	 * counted here.
	 */
	protected boolean downloadResource(OkHttpClient client, String commandId, String progressId, Context context,
			long totalSize, long downloadedSize, Program program, String resId) {
		// Null stands for the source's own file, which is stored under the source id.
		if (resId == null)
			resId = id;
		// Example: save folder F and resId "r1" give F + "r1"; for a FlashSource the path becomes
		// F + "r1.swf".
		String path = Servant.getSavePathInternal(context) + resId;
		if (this instanceof FlashSource)
			path += ".swf";
		File file = new File(path);
		DataStorage data = DataStorage.getDataStorage(context);
		Resources rs = data.getResourceStatus(resId);
		// Reuse needs all three: the stored status says downloaded, the file exists, and its
		// length equals the recorded completed size. A partial or changed file fails the length
		// test, so it is fetched again and overwritten.
		if (rs.getresource_downloaded() && file.exists() && file.length() == rs.getcompleted_size()) {
			Log.i("ResourceService", "exist:" + path);
			// The counters are shared across downloads, so each addition is made while holding the
			// lock.
			DownloadProgram.lock.lock();
			if ("gps".equals(program.program_type))
				DownloadGPSProgram.downloadedBytes += file.length();
			else
				DownloadProgram.downloadedBytes += file.length();
			DownloadProgram.lock.unlock();
			localPath = path;
			return true;
		}
		// url is the address of this source's own file; another file of it sits beside it.
		String link = url;
		// Example: url ".../S1" with id "S1" and resId "S2" gives ".../S2". If url does not end
		// with id, link stays url.
		if (!resId.equals(id) && url.endsWith(id))
			link = url.substring(0, url.length() - id.length()) + resId;
		// The start time is kept for the status record that is written after a successful fetch.
		Date start = new Date();
		try {
			Response response = client.newCall(new Request.Builder().url(link).build()).execute();
			// A non-2xx reply closes its body, stores a message with the HTTP code, and returns
			// false, leaving localPath and the stored status untouched.
			if (!response.isSuccessful()) {
				response.body().close();
				return failed(program, "download " + resId + " failed: " + response.code());
			}
			// Okio.sink(file) creates or truncates the file before writing. The finally block
			// closes both the sink and the body even when writeAll throws; that exception then
			// reaches the catch below.
			BufferedSink sink = Okio.buffer(Okio.sink(file));
			try {
				sink.writeAll(response.body().source());
			} finally {
				sink.close();
				response.body().close();
			}
		} catch (Exception e) {
			Log.w("ResourceService", "download " + resId + " failed: " + e);
			return failed(program, "download " + resId + " failed: " + e.getMessage());
		}
		localPath = path;
		// The status is written only after the whole body is on disk. It records the file length
		// as the completed size, which the check above compares on a later call.
		data.setResourceStatus(resId, true, (int) file.length(), path, start, new Date());
		Log.i("ResourceService", "downloaded:" + path);
		return true;
	}

	// A GPS program is downloaded by DownloadGPSProgram, with its own counter and result.
	private static boolean failed(Program program, String msg) {
		if ("gps".equals(program.program_type))
			DownloadGPSProgram.result.errMsg = msg;
		else
			DownloadProgram.result.errMsg = msg;
		return false;
	}
}
