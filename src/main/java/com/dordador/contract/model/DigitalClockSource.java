/*
 * Shows a clock page from the app's bundled assets in a transparent WebView placed on the layer
 * layout. prepare can build and load the view ahead of time on the main thread. show turns this
 * source into JSON, loads the page if needed and, when the page finishes, attaches the view and
 * passes the JSON and screen size to the page's excute function. The webView field and the loaded
 * flag are shared by show, its page callback and clear: while both are set, show only re-attaches
 * the live view, and clear resets both so the next show starts over.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.util.Configurations;
import com.dordador.util.JacksonMapper;

import java.io.Serializable;

public class DigitalClockSource extends Source implements Serializable {


    private static final long serialVersionUID = -985435340895L;

    public float timezone;
    public String language;
    public float lineHeight;
    public String data;
    public String html;
    @JsonIgnore
    private WebView webView;
    @JsonIgnore
    public int screenWidth;
    @JsonIgnore
    public int screenHeight;
    @JsonIgnore
    private boolean loaded;

    /**
     * Reports success without fetching anything, as the page comes from the app's assets.
     */
    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize,
                            long downloadedSize, Program program, String resId) {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void prepare(final Context context) {
        try {
            // A WebView is built and used only on the main thread, where show() uses it too.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView = new WebView(context);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    // Rendering uses a software layer on API 11 and up, the level where
                    // setLayerType exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    String basePath = "file:///android_asset/webView/digitalClock.html";
                    webView.loadUrl(basePath);
                }
            });
            // Blocks the calling thread for two seconds while the main thread builds and
            // loads the WebView. The result is never checked, and show() builds its own WebView if
            // this one is still null.
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    @Override
    public void show(Context context) {


        // A full setup is needed when the page has not yet finished loading or clear has dropped
        // the view; otherwise the existing view is only re-attached.
        if (!loaded || webView == null) {
            // Fallback size, kept if the configuration lookup throws before replacing it. If
            // anything in this block throws, data keeps its earlier value, which is null after
            // clear.
            screenWidth = 600;
            screenHeight = 400;
            try {
                Configurations configurations = Configurations.getConfigurations(context.getApplicationContext());
                screenWidth = configurations.getScreenWidth();
                screenHeight = configurations.getScreenHeight();
                data = JacksonMapper.getInstance().writeValueAsString(new DigitalClock(this));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A view built by prepare is reused; only when none exists is one made here, with a
            // 100 percent initial scale.
            if (webView == null) {
                webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setInitialScale(100);
                webView.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            Log.i("yzd", "data is " + data);
            Log.i("yzd", "html is " + html);
            // The client is set before loadUrl so the finish callback is in place for this load.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Later page-finish events return here, because adding a view that already has
                    // a parent throws.
                    if (loaded)
                        return;
                    try {
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setHorizontalScrollBarEnabled(false);
                        // A source at the origin fills the whole screen. For example, left 0 and
                        // top 0 on a 1920x1080 screen give a 1920x1080 box at 0,0, while any other
                        // position uses the source's own width and height at left, top.
                        if (left == 0 && top == 0) {
                            layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
                        } else {
                            layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
                        }
                        Log.i("yzd", String.format("javascript:excute(%s, %s, %s)", data, screenWidth, screenHeight));
                        // data goes in as raw JSON text, so the call reads, for example,
                        // excute({...}, 1920, 1080); a null data prints as null.
                        webView.loadUrl(String.format("javascript:excute(%s, %s, %s)", data, screenWidth, screenHeight));
                        loaded = true;
                    } catch (Exception e) {
                        Log.i("yzd", e.toString());
                        e.printStackTrace();
                    }
                }
            });

            String basePath = "file:///android_asset/webView/digitalClock.html";
            webView.loadUrl(basePath);
        } else {
            Log.i("yzd", "digital clock is loaded");
            try {
                // Same placement rule as the page callback. The view must already have been
                // detached by remove or finish, or addView throws and the error is only logged.
                if (left == 0 && top == 0) {
                    layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
                } else {
                    layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
                }
            } catch (Exception e) {
                Log.i("yzd", e.getMessage());
            }
        }

    }

    /**
     * Detaches the view but keeps it and the loaded flag, so the next show re-attaches the running
     * page without reloading it.
     */
    @Override
    public void remove() {
        Log.i("yzd", "remove digital clock");
        try {
            if (webView != null)
                layerLayout.removeView(webView);
        } catch (Exception e) {
            Log.w("PlayerCore", e.toString());
        }

    }

    @Override
    public void finish() {
        Log.i("yzd", "finish digital clock");
        try {
            if (webView != null) {
                // With an exit effect, the view is passed to XXAnimation with the effect and its
                // time span instead of being detached here.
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
     * Does not detach the view; remove or finish does that. It destroys the WebView and resets
     * loaded and data, so the next show rebuilds everything.
     */
    @Override
    public void clear() {
        Log.i("yzd", "clear digital clock");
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
