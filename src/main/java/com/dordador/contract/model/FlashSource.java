/*
 * Shows a local file from localPath in a WebView with JavaScript on and caching off, and attaches
 * it at the source's own position once the page first finishes loading. show builds the view
 * lazily and reuses it on later shows until clear destroys it. The loaded flag keeps the page
 * callback from attaching the view twice.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;

import java.io.Serializable;

public class FlashSource extends Source implements Serializable {


    private static final long serialVersionUID = -4460365841417533355L;
    public String mime;
    @JsonIgnore
    public WebView webView;
    @JsonIgnore
    private boolean loaded;


    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    @Override
    public void show(Context context) {

        // The first show builds and loads the view, and the page callback attaches it. Later shows
        // only re-attach it, and an addView failure there is ignored without logging.
        if (webView == null) {
            try {
                webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.setLayerType(View.LAYER_TYPE_NONE, null);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (loaded)
                            return;
                        try {
                            // The view always uses the source's own box; there is no full-screen
                            // case at the origin.
                            layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
                            loaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                String basePath = "file://" + localPath;
                webView.loadUrl(basePath);
            } catch (Exception e) {
                Log.w("PlayerCore", e.toString());
            }

        } else {
            try {
                layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(width, height, left, top));
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void remove() {
        try {
            if (webView != null)
                layerLayout.removeView(webView);
        } catch (Exception e) {
            Log.w("PlayerCore", e.toString());
        }

    }

    @Override
    public void finish() {
        try {
            if (webView != null) {
                // When animationEnable is true, finish leaves the view attached.
                if (!animationEnable)
                    layerLayout.removeView(webView);
            }
        } catch (Exception e) {
            Log.w("PlayerCore", e.toString());
        }
    }

    /**
     * Wipes the cache and history before destroying the view, and resets loaded so the next show
     * rebuilds and re-attaches it.
     */
    @Override
    public void clear() {
        loaded = false;
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.clearCache(true);
                webView.clearHistory();
                webView.freeMemory();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("PlayerCore", e.toString());
        }
    }

    @Override
    public void prepare(Context context) {
    }

    /**
     * Fetches the file through downloadResource, passing on the given resId.
     */
    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize,
                            long downloadedSize, Program program, String resId) {
        return downloadResource(client, commandId, progressId, context, totalSize, downloadedSize, program, resId);
    }

}
