/*
 * Shows weather for city in a WebView running the bundled baidu-weather.html page. Its settings go
 * in as Gson JSON of a BaiduWeather built from this source, and the weather goes in as JSON
 * fetched by updateWeatherInfo. download already performs one fetch, so weatherInfo can be ready
 * when the page first loads. show then creates or re-attaches the WebView, calls excute once after
 * the page loads, and starts a worker that fetches again and posts MSG_UPDATE. A main-looper
 * Handler answers that message with updateWeather, unless finish has set the finish flag. clear
 * destroys the WebView and resets loaded and data, so the next show starts over.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BaiduWeatherSource extends Source implements Serializable {

	@JsonIgnore
	public WebView webView;

	@JsonIgnore
	private Context ctx;

	/**
	 * Guards the first-load steps; only clear resets it.
	 */
	@JsonIgnore
	private boolean loaded;

	/**
	 * Shared between the network thread and the UI thread: compact JSON, "" after a failure, or
	 * "null" once a reader has substituted it.
	 */
	@JsonIgnore
	private String weatherInfo;

	public String data;

	public String city;

	@JsonIgnore
	private boolean finish;

	@JsonIgnore
	private Thread thread;

	public float lineHeight;

	public String html;

	private static final long serialVersionUID = 6546546545452222L;
	@JsonIgnore
	private final int MSG_UPDATE = 7967;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	public void show(Context context) {
		finish = false;
		ctx = context;
		if (webView == null) {
			// Built only when a new WebView is made; after clear sets data to null, the next show
			// rebuilds it from the current fields.
			data = new Gson().toJson(new BaiduWeather(this));
			webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setInitialScale(100);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The callback can fire again, and this return keeps excute and addView to a
					// single run.
					if (loaded) {
						return;
					}
					webView.setVerticalScrollBarEnabled(false); // 取消垂直滚动条
					webView.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
					try {
						Log.i("PlayerCore", "show weather: " + weatherInfo);
						if (weatherInfo == null || weatherInfo.equals("")) {
							Log.i("PlayerCore", "weather=\"\"");
							weatherInfo = "null";
						}
						// Both parts are inserted without quotes, so each must be a JSON literal,
						// for example javascript:excute({...},null) when no weather was fetched.
						String jsString = String.format("javascript:excute(%s,%s)", data, weatherInfo);
						webView.loadUrl(jsString);
						// The view is attached only once the page has loaded and excute has been
						// issued.
						layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
						loaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl("file:///android_asset/webView/baidu-weather.html");
		} else {
			try {
				// Reuses the loaded page and ignores an attach failure, such as the view already
				// having a parent.
				layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
			} catch (Exception e) {

			}
		}
		// Runs on the main looper so every WebView call stays on the UI thread.
		Handler handler = new Handler(ctx.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_UPDATE) {
					try {
						// After finish, the fetched result is dropped, and a webView nulled by
						// clear only raises a caught exception.
						if (!finish) {
							Log.i("PlayerCore", "update weather:" + weatherInfo);
							if (weatherInfo == null || weatherInfo.equals("")) {
								Log.i("PlayerCore", "weather=\"\"");
								weatherInfo = "null";
							}
							String jsString = String.format("javascript:updateWeather(%s)", weatherInfo);
							webView.loadUrl(jsString);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.handleMessage(msg);
			}
		};

		// A single fetch and post; the hour's sleep (cut short by finish) ends the thread without
		// another fetch.
		thread = new Thread() {
			@Override
			public void run() {
				try {
					if (finish) {
						return;
					}
					updateWeatherInfo();
					Message msg = new Message();
					msg.what = MSG_UPDATE;
					handler.sendMessage(msg);
					Thread.sleep(1 * 60 * 60 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@Override
	public void finish() {
		// Checked by the worker before fetching and by the Handler before updating.
		finish = true;
		// Ends the hour's sleep of the thread started by show.
		if (thread != null) {
			thread.interrupt();
		}
		try {
			// When animationEnable is set, the view is left attached here.
			if (webView != null && !this.animationEnable) {
				layerLayout.removeView(webView);
			}
		} catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}
	}

	@Override
	public void clear() {
		// Allows the first-load steps to run again for the WebView that the next show creates.
		loaded = false;
		try {
			if (webView != null) {
				data = null;
				webView.removeAllViews();
				webView.destroyDrawingCache();// 释放DrawingCache
				webView.clearHistory();// 释放历史
				webView.freeMemory();// 释放内存
				webView.destroy();

				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("PlayerCore", e.toString());
		}
	}

	@Override
	public void remove() {
		try {
			if (webView != null) {
				layerLayout.removeView(webView);
			}
		} catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}
	}

	@Override
	public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize, long downloadedSize,
			Program program, String resId) {
		// Fetches here, before show, so that the first excute call can already carry weather data;
		// true is returned whatever the fetch result.
		updateWeatherInfo();
		return true;// skip
	}

	/**
	 * Blocks for up to the timeouts below and stores its result in weatherInfo; call it off the UI
	 * thread.
	 */
	public void updateWeatherInfo() {
		String cityTag = "";
		try {
			// URLEncoder throws on a null city, leaving the location empty.
			cityTag = URLEncoder.encode(city, "utf-8");
		} catch (Exception e1) {
		}
		// The base URL comes from the baidu.server system property, falling back to the given
		// host.
		String url = String.format(
				"%s/telematics/v3/weather?location=%s&output=json&ak=YOUR_BAIDU_AK",
				System.getProperty("baidu.server", "http://api.map.baidu.com"), cityTag);
		HttpGet request = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		InputStream inStream = null;
		try {
			HttpResponse response = httpClient.execute(request);
			inStream = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			String data = "";
			String line = "";
			// Joining lines without separators keeps valid JSON valid, because JSON tokens never
			// span raw line breaks.
			while ((line = reader.readLine()) != null) {
				data += line;
			}
			weatherInfo = toJsonText(data);
		} catch (Exception e) {
			weatherInfo = "";
			Log.w("PlayerCore", "updateWeather ex:" + e.toString());
		} finally {
			try {
				// A failed execute leaves inStream null; the exception is swallowed so the
				// connection manager is still shut down.
				inStream.close();
			} catch (Exception e) {
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns one compact JSON value that is safe to splice into the page's script, or "" when
	 * Gson cannot parse the response.
	 */
	private static String toJsonText(String text) {
		try {
			return new Gson().toJson(new JsonParser().parse(text));
		} catch (Exception e) {
			Log.w("PlayerCore", "weather response is not json:" + e.toString());
			return "";
		}
	}

	@Override
	public void prepare(Context context) {
	}
}
