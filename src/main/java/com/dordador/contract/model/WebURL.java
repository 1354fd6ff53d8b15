/*
 * Shows a web page from url as a WebView placed at left, top with width and height in the source's
 * layer layout. show builds the view on its first call and adds it to the layout only once the
 * first page has finished loading; later calls re-add the same view. remove and finish detach the
 * view but keep it, so the next show reattaches it without reloading. clear destroys the view, so
 * the next show builds and loads a new one.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;

import java.io.Serializable;

public class WebURL extends Source implements Serializable {

    private static final long serialVersionUID = -34545990895L;

    public String url;
    public String data;

    /**
     * Runtime view, kept out of JSON; null before the first show and again after clear.
     */
    @JsonIgnore
    private WebView webView;

    /** Set once the web view has been added to the layout after its first page load. */
    @JsonIgnore
    private boolean loaded;

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
    public void show(final Context context) {
        // A null view means first show or a show after clear, so build the view and load the page.
        if (webView == null) {
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);//支持脚本
            webView.setInitialScale(100);
            webView.setBackgroundColor(Color.WHITE);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Each load goes to the network instead of reading the WebView cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String u) {
                    super.onPageFinished(view, u);
                    // onPageFinished can fire again for later loads or redirects; once the view is
                    // in the layout it is not added a second time.
                    if (loaded) {
                        return;
                    }
                    try {
                        webView.setVerticalScrollBarEnabled(false);
                        webView.setHorizontalScrollBarEnabled(false);
                        layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
                        // Set only after addView succeeds, so a failed add is tried again on the
                        // next finished page.
                        loaded = true;
                    } catch (Exception e) {
                        Log.i("PlayerCore", e.toString());
                        e.printStackTrace();
                    }
                }
            });
            webView.loadUrl(url);
        } else {
            try {
                // Reattaches the kept view after remove or finish without loading the page again;
                // an add that throws, such as when the view still has a parent, is ignored.
                layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
            } catch (Exception e) {
            }
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void prepare(Context context) {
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
    public void finish() {
        try {
            if (webView != null) {
                layerLayout.removeView(webView);
            }
        } catch (Exception e) {
            Log.w("PlayerCore", e.toString());
        }
    }

    @Override
    public void clear() {
        // Reset first, so the new view that the next show builds is added to the layout when its
        // page finishes.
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

    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize, long downloadedSize, Program program, String resId) {
        // Nothing is fetched ahead, so this reports success at once; the page is loaded by the
        // WebView when shown.
        return true;
    }
}
