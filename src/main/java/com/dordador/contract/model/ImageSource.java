/*
 * Shows a picture file from localPath in an ImageView on the layer layout, stretched to the
 * source's box. GIFs, matched by the exact mime string image/gif, are animated through Glide. Any
 * other mime, or none, is decoded once into a Bitmap that is reused until clear. For still images,
 * finish either hands the view to XXAnimation for the exit effect or detaches it and calls clear,
 * so the next show builds a new view and decodes the file again.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.util.Servant;

import java.io.File;
import java.io.Serializable;

public class ImageSource extends Source implements Serializable {


    private static final long serialVersionUID = -70072231234654L;
    public String mime;
    @JsonIgnore
    public ImageView image;
    @JsonIgnore
    public WebView webView;
    @JsonIgnore
    public Bitmap bmp;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void prepare(Context context) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void show(Context context) {
        // A mime such as image/GIF does not match and takes the still-image path.
        if (mime != null && mime.equals("image/gif")) {
            if (image == null) {
                image = new ImageView(context);
            }
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Both Glide caches are skipped, so each show reads and decodes the file again.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(image.getContext()).asGif().load(Uri.fromFile(new File(localPath))).apply(options).into(image);
            // Unlike the other methods here, this addView has no catch, so a failure reaches the
            // caller.
            layerLayout.addView(image, new AbsoluteLayout.LayoutParams(width, height, left, top));
        } else {
            if (image == null) {
                image = new ImageView(context);
            }
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            // The bitmap survives remove and is decoded at width by height only when none is held.
            if (bmp == null) {
                bmp = Servant.decodeFile(localPath, width, height);
            }
            // If decoding gives null, nothing is attached and show returns quietly.
            if (bmp != null) {
                image.setImageBitmap(bmp);
                // The entry animation is started before the view is attached.
                XXAnimation.animation(this, image, entryEffect, true, entryEffectTimeSpan);
                layerLayout.addView(image, new AbsoluteLayout.LayoutParams(width, height, left, top));
            }
        }

    }

    /**
     * Detaches the view but keeps it and the bitmap, so the next show reuses both.
     */
    @Override
    public void remove() {
        Log.i("TAG", "remove_image");
        if (mime != null && mime.equals("image/gif")) {
            try {
                image.clearAnimation();
                layerLayout.removeView(image);
            } catch (Exception e) {
                Log.w("PlayerCore", e.toString());
            }
            return;
        } else {
            try {
                if (image != null) {
                    layerLayout.removeView(image);
                    Log.i("CorePlayer", "remove image");
                }
            } catch (Exception e) {
                Log.w("PlayerCore", e.toString());

            }
        }
    }

    @Override
    public void finish() {
        if (mime != null && mime.equals("image/gif")) {
            Log.i("PlayerCore", "mime == gif");
            try {
                // GIFs get no exit effect; the view is detached at once.
                if (webView != null)
                    layerLayout.removeView(webView);
                image.clearAnimation();
                layerLayout.removeView(image);
            } catch (Exception e) {
                Log.w("PlayerCore", e.toString());
            }
            return;
        } else {
            try {
                if (image != null) {
                    // With an exit effect, the view stays attached and goes to XXAnimation; only
                    // the plain path clears here.
                    if (exitEffect != null && exitEffect != EffectType.None) {
                        Log.i("PlayerCore", "remove in exiteffect = " + exitEffect);
                        XXAnimation.animation(this, image, exitEffect, false, exitEffectTimeSpan);
                    } else {
                        Log.i("PlayerCore", "to remove image");
                        layerLayout.removeView(image);
                        Log.i("PlayerCore", "remove image ok");
                        clear();
                    }
                } else {
                    Log.i("PlayerCore", "image view is null");
                }
            } catch (Exception e) {
                Log.w("PlayerCore", e.toString());
            }
        }

    }

    @Override
    public void clear() {
        // For GIFs only webView is released, so the ImageView is kept and reused by the next show.
        if (mime != null && mime.equals("image/gif")) {
            try {
                if (webView != null) {
                    webView.removeAllViews();
                    webView.destroyDrawingCache();
                    webView.clearHistory();
                    webView.freeMemory();
                    webView.destroy();
                    webView = null;
                    bmp = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("PlayerCore", e.toString());
            }
        } else {
            try {
                // Drops the view and the bitmap so the next show creates and decodes them anew.
                if (image != null) {
                    image.destroyDrawingCache();
                    image = null;
                    bmp = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("PlayerCore", e.toString());
            }
        }
    }

    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize,
                            long downloadedSize, Program program, String resId) {
        // This passes the source id, not the resId argument.
        return downloadResource(client, commandId, progressId, context, totalSize, downloadedSize, program, id);
    }

}
