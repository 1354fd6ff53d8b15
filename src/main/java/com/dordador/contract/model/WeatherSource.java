/*
 * Shows weather in a WebView loaded from a bundled HTML page and keeps it refreshed. show()
 * serializes the source's settings into data and loads the page. On the first page finish it calls
 * the page's excute() with data and the fetched weather, adds the view to layerLayout, and starts
 * a thread. Every 30 s the thread fetches fresh weather and has a main-looper Handler pass it to
 * updateWeather(). loaded ties these together: onPageFinished runs its setup once, and clear()
 * resets it so the thread stops. updateWeatherInfo() gets a gzip JSON response and keeps it as a
 * JSON literal in weatherInfo.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WeatherSource extends Source implements Serializable {

	static int BUFFER = 8192;

	private static final long serialVersionUID = 6546546545452222L;

	/**
	 * City key; 0 means the request is made by the city name.
	 */
	public int code;

	public String html;

	public float lineHeight;

	public String city;

	/**
	 * JSON of a Weather built from this source, passed as the first argument to the page's
	 * excute().
	 */
	public String data;

	@JsonIgnore
	public volatile WebView webView;

	@JsonIgnore
	private String weatherInfo;

	@JsonIgnore
	private Context ctx;

	/**
	 * True while the page is set up and the refresh thread should run. Being volatile, a change
	 * made by clear() is seen by that thread.
	 */
	@JsonIgnore
	private volatile boolean loaded;

	@JsonIgnore
	private final int MSG_UPDATE = 7967;

	@Override
	public void prepare(Context context) {

	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	public void show(Context ctx) {
		this.ctx = ctx;
		// A WebView that survived an earlier show() is reattached as it is, with no reload and no
		// new refresh thread.
		if (webView != null) {
			try {
				layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		data = new Gson().toJson(new Weather(this));
		webView = new WebView(ctx);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setInitialScale(100);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished can fire again for later loads in this WebView; loaded keeps the
				// script call, the addView and the thread start to the first one.
				if (loaded)
					return;
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);

				try {
					Log.i("PlayerCore", "show weather: " + weatherInfo);
					// weatherInfo is spliced in as a script argument, so an empty value becomes
					// the literal null. For example this gives javascript:excute({...},null)
					// instead of a broken call.
					if (weatherInfo == null || weatherInfo.equals("")) {
						Log.i("PlayerCore", "weather=\"\"");
						weatherInfo = "null";
					}

					// The view is added only after the script call, so it enters the layout once
					// the page has its data.
					webView.loadUrl(String.format("javascript:excute(%s,%s)", data, weatherInfo));
					layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loaded == false) {
					// WebView calls must run on the main thread. The background thread only
					// fetches and sends MSG_UPDATE, and this Handler runs the script.
					final Handler handler = new Handler(ctx.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == MSG_UPDATE) {
								try {
									Log.i("PlayerCore", "update weather:" + weatherInfo);
									if (weatherInfo == null || weatherInfo.equals("")) {
										Log.i("PlayerCore", "weather=\"\"");
										weatherInfo = "null";
									}
									webView.loadUrl(String.format("javascript:updateWeather(%s)", weatherInfo));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							super.handleMessage(msg);
						}
					};
					// Set before the thread starts. clear() sets it to false, and the thread then
					// exits on its next pass, after up to a 30 s sleep; it also exits once this
					// page's view is no longer the source's view (clear() then show() again).
					loaded = true;
					new Thread() {
						@Override
						public void run() {
							for (;;) {
								try {
									if (!loaded || webView != view)
										return;
									updateWeatherInfo();
									Message message = handler.obtainMessage();
									message.what = MSG_UPDATE;
									handler.sendMessage(message);
									Thread.sleep(1000 * 30);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}.start();
				}
			}
		});
		webView.loadUrl("file:///android_asset/webView/weather.html");
	}

	@Override
	public void finish() {
		try {
			if (webView != null) {
				layerLayout.removeView(webView);
			}
		} catch (Exception ex) {
			Log.w("PlayerCore", ex.toString());
		}
	}

	@Override
	public void clear() {
		// Reset first so the refresh thread stops even if tearing down the WebView below throws.
		loaded = false;
		try {
			if (webView != null) {
				data = null;
				webView.removeAllViews();
				webView.destroyDrawingCache();
				webView.clearHistory();
				webView.freeMemory();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void remove() {

		try {
			if (webView != null) {
				layerLayout.removeView(webView);
			}
		} catch (Exception ex) {
			Log.w("PlayerCore", ex.toString());
		}
	}

	@Override
	public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize, long downloadedSize,
			Program program, String resId) {
		// Fetches the weather right away, so show() has data before the first 30 s refresh.
		updateWeatherInfo();
		return true;

	}

	public void updateWeatherInfo() {
		// The server can be replaced through the weather.server system property.
		String server = System.getProperty("weather.server", "http://wthrcdn.etouch.cn");
		String path = "";
		if (code == 0) {
			String resultCity = "";
			try {
				// URLEncoder turns spaces into + and other non-ASCII bytes into %XX escapes; for
				// example "New York" becomes New+York.
				resultCity = URLEncoder.encode(this.city, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			path = String.format("%s/weather_mini?city=%s", server, resultCity);
		} else {

			path = String.format("%s/weather_mini?citykey=%d", server, code);
		}
		// For a nonzero code, the citykey path built above is replaced. city is overwritten with
		// Cities.name(code) and the request asks again by name.
		if (code != 0) {
			this.city = Cities.name(code);
			String resultCity = "";
			try {
				resultCity = URLEncoder.encode(this.city, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			path = String.format("%s/weather_mini?city=%s", server, resultCity);
		}
		HttpGet httpGet = new HttpGet(path);
		HttpClient httpClient = new DefaultHttpClient();
		// Both the connect and the read timeout are 30000 ms.
		httpClient.getParams().setParameter("http.connection.timeout", 30000);
		httpClient.getParams().setParameter("http.socket.timeout", 30000);
		InputStream stream = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			stream = entity.getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The body is read as gzip. A body that is not gzip throws, and the catch below then
			// leaves the previous weatherInfo unchanged.
			decompress(stream, bos);
			this.weatherInfo = toJsonLiteral(bos.toString());
			bos.close();
			Log.i("PlayerCore", "updateWeather: " + this.weatherInfo);
		} catch (Exception ex) {
			Log.w("PlayerCore", "updateWeather ex:" + ex.toString());
		} finally {
			try {
				// If execute threw, stream is still null. The exception from close is caught here,
				// so the connection manager is still shut down.
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Parsing and re-serializing means only valid JSON is spliced into the javascript: URL.
	 * Unparsable text becomes the literal null.
	 */
	private static String toJsonLiteral(String text) {
		try {
			JsonElement element = new JsonParser().parse(text);
			return element == null ? "null" : element.toString();
		} catch (Exception e) {
			Log.w("PlayerCore", "updateWeather parse ex:" + e.toString());
			return "null";
		}
	}

	/**
	 * Copies the inflated bytes in BUFFER-sized (8192) chunks until read returns -1. Closing the
	 * gzip stream also closes the wrapped input.
	 */
	public static void decompress(InputStream is, OutputStream os) throws Exception {

		GZIPInputStream gis = new GZIPInputStream(is);

		int count;
		byte data[] = new byte[BUFFER];
		while ((count = gis.read(data, 0, BUFFER)) != -1) {
			os.write(data, 0, count);
		}

		gis.close();
	}
}
