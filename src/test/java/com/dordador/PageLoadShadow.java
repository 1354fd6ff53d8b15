package com.dordador;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A WebView of the host loads a page as Android does: once loaded (not for javascript:) the client's
 *  onPageFinished runs on the main looper. Keeps every address loaded, in order, and logs where the
 *  view then stands. */
@Implements(WebView.class)
public class PageLoadShadow extends ShadowWebView {
    @RealObject
    private WebView real;
    public final List<String> loaded = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        // The base shadow records the load before this list and the log do.
        super.loadUrl(url);
        loaded.add(url);
        Log.i("WebView", "load " + url);
        // javascript: URLs run script in the current page, so no page finish follows.
        if (!url.startsWith("javascript:") && getWebViewClient() != null) {
            // Posted rather than called, so onPageFinished comes after loadUrl returns, and only
            // once the main looper is idled.
            new Handler(Looper.getMainLooper()).post(() -> {
                getWebViewClient().onPageFinished(real, url);
                Log.i("WebView", "loaded " + url + (real.getLayoutParams() instanceof AbsoluteLayout.LayoutParams p
                        ? ", view at " + p.x + "," + p.y + " " + p.width + "x" + p.height : ""));
            });
        }
    }
}
