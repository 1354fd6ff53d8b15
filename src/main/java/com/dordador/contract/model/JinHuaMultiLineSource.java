/*
 * Plays multi-line text in a transparent WebView that runs a bundled page. The page is fed JSON
 * built from this source, plus temperature and humidity values from the device configuration. The
 * first show reads the screen size, serializes the text settings and loads the page; when loading
 * finishes, the callback passes everything to the page's excute function, starts the entry
 * animation and attaches the view. Later shows reuse the view, rerun the entry animation and call
 * replay(). finish calls pause(), and clear destroys the view so the next show starts over.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.util.Configurations;
import com.dordador.util.JacksonMapper;

import java.io.Serializable;

public class JinHuaMultiLineSource extends Source implements Serializable{


	private static final long serialVersionUID = 172237393557050519L;

	public int speed;

    public String textAlign;

    public float lineHeight;

    public boolean center;

	public int sInterval;

	public String sUrl;

	public int intervalTime;
    
    public String backgroundColor;
    
    public String html;
    
    public String language;
    
    @JsonIgnore
	public int screenWidth;

    @JsonIgnore
	public int screenHeight;

    /**
     * Created by show and reused until clear. loaded marks that the page callback has run its
     * setup once.
     */
    @JsonIgnore
	public MyWebView webView;
    
    @JsonIgnore
    private boolean loaded;

	public String data;

	/**
	 * Kept so the page callback, which runs later, can read the configuration.
	 */
	@JsonIgnore
	private Context ctx;

    /**
     * Built only when an entry time span is set, and kept so later shows replay the same entry
     * animation.
     */
    @JsonIgnore
    private TextInAnimation inAn;

    @JsonIgnore
    private TextOutAnimation outAn;

	@JsonIgnore
	public String strSensorData;

	@Override
	public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize,
                            long downloadedSize, Program program, String resId) {
		return true;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void prepare(Context context) {
        

        
	}

	@SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
	@Override
	public void show(Context context) {
        ctx = context;
        if(webView == null) {
            Log.i("yzd", "loaded:" + loaded);

            // Fallback size if the configuration cannot be read. The size is set before the JSON
            // is built, because JinHuaMultiLineText copies screenWidth and screenHeight when left
            // and top are both 0.
            screenWidth = 600;
            screenHeight = 400;
            try {
                Configurations configurations = Configurations.getConfigurations(context.getApplicationContext());
                screenWidth = configurations.getScreenWidth();
                screenHeight = configurations.getScreenHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A missing or empty language becomes cn before serializing, so the JSON carries a
                // language.
                if (language == null || language.isEmpty()) {
                    language = "cn";
                }
                data = JacksonMapper.getInstance().writeValueAsString(new JinHuaMultiLineText(this));
                strSensorData = JacksonMapper.getInstance().writeValueAsString(new SensorData());
            } catch (Exception e) {
                e.printStackTrace();
            }


            webView = new MyWebView(context);

            webView.getSettings().setJavaScriptEnabled(true);
            // From API 11, where setLayerType exists, rendering uses a software layer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setInitialScale(100);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i("yzd", "onPageFinished");
                    // A later finished load, such as a navigation taken by
                    // shouldOverrideUrlLoading, restarts the text with replay() instead of
                    // repeating the setup.
                    if (loaded) {
                        Log.i("yzd","to call replay");
                        webView.loadUrl("javascript:replay()");
                        return;
                    }
                    try {
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setHorizontalScrollBarEnabled(false);
                        Configurations configurations = Configurations.getConfigurations(ctx.getApplicationContext());
                        String temperature = configurations.getValue("externalTemperature");
                        // A missing or empty reading is replaced with 255 for temperature and -1
                        // for humidity, so the call still gets numeric arguments.
                        if (temperature == null || temperature.equals(""))
                            temperature = "255";

                        String humidity = configurations.getValue("humidity");
                        if (humidity == null || humidity.equals(""))
                            humidity = "-1";


                        Log.i("yzd", "loadUrl:"+String.format("javascript:excute(%s, %s, %s, %s, %s)", data, temperature, humidity, screenWidth, screenHeight));
                        // The values are inserted as raw JavaScript arguments, so they must be
                        // valid expressions. For example, excute({...}, 255, -1, 1920, 1080). A "%"
                        // is escaped, as the web view percent-decodes a javascript: URL.
                        webView.loadUrl(String.format("javascript:excute(%s, %s, %s, %s, %s)", data, temperature, humidity, screenWidth, screenHeight).replace("%", "%25"));

                        if (entryEffectTimeSpan > 0) {
                            inAn = new TextInAnimation(JinHuaMultiLineSource.this, webView);
                            inAn.animation();
                        }
                        // A source at the origin fills the screen. For example, left 0 and top 0
                        // on 1920x1080 give 1920x1080 at 0,0; any other position uses width by
                        // height at left, top.
                        if (left == 0 && top == 0) {
                            layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
                        } else {
                            layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
                        }
                        loaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation loads inside this view; returning true keeps the system
                    // from handing it elsewhere.
                    view.loadUrl(url);
                    return true;
                }
            });

            webView.loadUrl("file:///android_asset/webView/multi-line-v3.html");
        } else {
            Log.i("yzd", "loaded:" + loaded);
            try {
                // The view must already have been detached by remove or finish, or addView throws
                // and the error is only logged.
                if (inAn != null) {
                    inAn.animation();
                }
                Log.i("yzd","to call replay");
                webView.loadUrl("javascript:replay()");
                if(left == 0 && top == 0) {
                    layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
                } else {
                    layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
                }
            } catch (Exception e) {
                Log.w("PlayerCore", e.toString());
            }
        }

	}

	@Override
	public void remove() {
        Log.i("yzd","remove JinHuaMultiLineSource");
		try {
			if (webView != null)
				layerLayout.removeView(webView);
		} catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}
	}

	@Override
	public void finish() {
		Log.i("yzd","finsih JinHuaMultiLineSource");

		try {
			if(webView!=null){
				// pause() is sent only after the page setup has run.
				if (loaded) {
					webView.loadUrl("javascript:pause()");
				}
				if (exitEffect != null && exitEffect != EffectType.None) {
					XXAnimation.animation(this, webView, exitEffect, false, exitEffectTimeSpan);
				} else {
					layerLayout.removeView(webView);
				}
			}
		} catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}
	}

	/**
	 * Does not detach the view. It destroys the view and resets loaded and data, so the next show
	 * re-reads the configuration and rebuilds the page.
	 */
	@Override
	public void clear() {
        Log.i("yzd","clear JinHuaMultiLineSource");
        loaded = false;
		try {
			if (webView != null) {
                data = null;
				webView.removeAllViews();
				webView.destroyDrawingCache();
				webView.freeMemory();
                webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
