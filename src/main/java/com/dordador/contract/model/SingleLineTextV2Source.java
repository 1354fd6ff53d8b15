/*
 * Scrolls one image horizontally across this source's region as a looping linear animation. show
 * builds a container, decodes the image from src and starts the animation the first time, and on
 * later calls only re-attaches the container and restarts it. remove detaches the container,
 * finish also stops the animation, and clear drops the image and animations so the next show
 * rebuilds them. download reports success at once and prepare does nothing, so src must already
 * carry the image data.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.util.Servant;

import java.io.Serializable;

public class SingleLineTextV2Source extends Source implements Serializable{
	
	private static final long serialVersionUID = 7882233223623L;

	@JsonIgnore  
	private Context ctx;
	
	@JsonIgnore
	private AbsoluteLayout viewLayout;
	
	@JsonIgnore
	private AnimationSet animationSet;
	@JsonIgnore
	private TranslateAnimation trans;
	
	public int imgWidth;
	public String src;
	public int speed;
	public boolean moveRight;
	
	@JsonIgnore
	public ImageView image;
	@JsonIgnore
	public Bitmap bmp;
	
	@JsonIgnore
	public boolean loaded;
    @JsonIgnore
    private boolean finish;
    
    @Override
    public boolean download(OkHttpClient client, String commandId, String progressId, Context context, long totalSize, long downloadedSize, Program program, String resId) {
    	return true;
    } 
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void prepare(Context ctx) {
		
	}
    
    @Override
    public void show(Context ctx) {
    	this.ctx = ctx;
    	// The full build runs on the first show and again after clear has nulled image; otherwise
    	// the existing views are reused.
    	if (image == null || viewLayout == null) {
			try {
				viewLayout = new AbsoluteLayout(ctx);
				String machCode = Servant.getCardId();
				// Card ids starting with L or l get hardware layering and any other id gets
				// software layering; an empty id throws here and the build is skipped by the
				// catch.
				char code = machCode.charAt(0);
				if (code == 'L' || code == 'l') {
					viewLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				} else {
					viewLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				
				viewLayout.setBackgroundColor(Color.TRANSPARENT);
				if (image == null) {
					image = new ImageView(ctx);
				}
				image.setScaleType(ScaleType.FIT_XY);
				
				if (bmp == null) {
					// src is a data URI; the image bytes follow the comma
					byte[] decode = Base64.decode(src.split(",")[1], Base64.DEFAULT);
					bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				}
				
				image.setImageBitmap(bmp);
	
				layerLayout.addView(viewLayout, new AbsoluteLayout.LayoutParams(width, height, left, top));
				// The image is imgWidth wide inside a container of the source's own width, so it
				// may be wider than the visible area.
				viewLayout.addView(image, new AbsoluteLayout.LayoutParams(imgWidth, height, 0, 0));
				
				animationSet = new AnimationSet(true);
				animationSet.setFillAfter(true);
				
				// Moving right slides from fully off the left edge (-imgWidth) to 0; moving left
				// slides from the right edge (width) until the image is fully off the left.
				if(moveRight){
					trans = new TranslateAnimation(0 - imgWidth, 0, 0, 0);
				}else{
					trans = new TranslateAnimation(width, 0 - imgWidth, 0, 0);
				}
				
				int duration;
				// One pass lasts the larger of imgWidth and width divided by speed, in whole
				// seconds and at least 1; imgWidth 800, width 400 and speed 100 give 8.
				if (imgWidth > width) {
					duration = imgWidth / speed;
				} else {
					duration = width / speed;
				}
				if (duration == 0) {
					duration = 1;
				}
				// timeSpan 60 with an 8-second pass gives 7 repeats, that is 8 passes in total,
				// because the first play is not counted as a repeat.
				int repeatCount = timeSpan / duration;
				
				trans.setDuration(duration * 1000);
				trans.setRepeatCount(repeatCount);
				animationSet.addAnimation(trans);
				
				animationSet.setInterpolator(new LinearInterpolator());
				animationSet.startNow();
				
				Log.i("PlayerCore", "loop count:" + repeatCount);
				image.startAnimation(animationSet);
				
				// loaded becomes true only when every build step above has succeeded.
				loaded = true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				layerLayout.addView(viewLayout, new AbsoluteLayout.LayoutParams(width, height, left, top));
				animationSet.cancel();
				animationSet.reset();
				
				// Only duration and repeat count are recomputed; the start and end offsets keep
				// the width and imgWidth used at the first build.
				trans.cancel();
				trans.reset();
				
				int duration;
				if (imgWidth > width) {
					duration = imgWidth / speed;
				} else {
					duration = width / speed;
				}
				if (duration == 0) {
					duration = 1;
				}
				int repeatCount = timeSpan / duration;
				
				
				trans.setDuration(duration * 1000);
				trans.setRepeatCount(repeatCount);
				animationSet.startNow();
				Log.i("PlayerCore", "loop count:" + repeatCount);
				image.startAnimation(animationSet);
			} catch (Exception e) {
				Log.w("PlayerCore", e.toString());
			}
		}
    }
    
	@Override
	public void remove() {
    	try {   		
    		if (viewLayout != null) {
    			layerLayout.removeView(viewLayout);
			}
    	} catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}
	}
    	 
	@Override
	public void finish() {
		try {
			// Stops the scroll before detaching, whereas remove detaches and leaves the animation
			// for the next show to reset.
			animationSet.cancel();

			if (viewLayout != null) {
				layerLayout.removeView(viewLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clear() {
		// loaded is cleared before any teardown, so it reads false even when a later step throws
		// into the empty catch.
		loaded = false;
		try {
			if (image == null) {
				return;
			} else {
				trans.cancel();
				trans = null;
				animationSet.cancel();
				animationSet = null;
				// Nulling bmp and image makes the next show decode src again and build a fresh
				// container.
				bmp = null;
				image = null;
				viewLayout.removeAllViews();
			}		
			
		} catch (Exception e) {
		}
	}

}
