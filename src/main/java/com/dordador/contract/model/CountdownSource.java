/*
 * Shows a countdown in a WebView that loads the bundled countdown.html page, without any network
 * fetch. On first use, show serializes a Countdown built from this source into data. When the page
 * finishes loading, it calls the page's excute function with data, passes entryEffect to
 * XXAnimation.animation and adds the view to layerLayout. A later show reuses the loaded WebView
 * and only repeats the animation call and the attach. finish hands exitEffect to
 * XXAnimation.animation when one is set, otherwise it detaches the view, and clear destroys the
 * WebView so the next show rebuilds it.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import java.io.Serializable;

public class CountdownSource extends Source implements Serializable {
	@JsonIgnore
	public WebView webView;

	@JsonIgnore
	private boolean loaded;

	public float lineHeight;

	public String html;

	public String data;

	public String time;
	
	private static final long serialVersionUID = 9177507113999699344L;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void show(Context context) {
		if (webView == null) {
			// data is rebuilt only with a new WebView, so later edits to time or html appear only
			// after clear.
			data = new Gson().toJson(new Countdown(this));
			webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setInitialScale(100);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Keeps excute, the animation call and addView to the first page-finished
					// callback.
					if (loaded)
						return;
					try {
						webView.setVerticalScrollBarEnabled(false); // 取消垂直滚动条
						webView.setHorizontalScrollBarEnabled(false); // 取消水平滚动条
						// data is spliced in as a JavaScript object literal, for example
						// javascript:excute({"width":...}).
						String jsString = "javascript:excute(" + data + ")";
						webView.loadUrl(jsString);
						// The animation call comes before the view is attached to layerLayout.
						XXAnimation.animation(CountdownSource.this, webView, entryEffect, true, entryEffectTimeSpan);
						layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
						loaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			webView.loadUrl("file:///android_asset/webView/countdown.html");
		} else {
			try {
				XXAnimation.animation(this, webView, entryEffect, true, entryEffectTimeSpan);
				// A failure here, such as the view still having a parent, is ignored.
				layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void finish() {
		try {
			if (webView != null) {
				// With an exit effect other than None, this method does not call removeView
				// itself.
				if(exitEffect != null && exitEffect != EffectType.None)
				{
					XXAnimation.animation(this, webView, exitEffect, false, exitEffectTimeSpan);
				}
				else
				{
					layerLayout.removeView(webView);
				}
			}
		} catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}
	}

	@Override
	public void clear() {
		// Resetting this lets the WebView built by the next show run its first-load steps.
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
		// No resources to download; true reports success.
		return true;// skip
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void prepare(Context context) {
	}
}
