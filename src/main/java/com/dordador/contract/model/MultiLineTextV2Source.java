/*
 * Shows an image decoded from the base64 data in src inside a background layout placed on the
 * layer. With fixCenter the image is fixed and vertically centered in the box, with an optional
 * entry animation. Otherwise it scrolls vertically through the box with a repeating linear
 * translate animation, whose direction is set by moveDown. A later show that still holds the
 * bitmap, layout and view reuses them and only restarts the animation. remove and finish detach
 * the layout, and clear drops the image and animation state so the next show decodes and builds
 * again.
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

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.util.Servant;

import java.io.Serializable;

public class MultiLineTextV2Source extends Source implements Serializable{
	private static final long serialVersionUID = 23847283222L;

	public float lineHeight;
	
	public String html;

	public String backgroundColor;

	public int speed;
	
	/**
	 * True moves the image from just above the box down past its bottom; false moves it from below
	 * the box up past its top.
	 */
	public boolean moveDown;
	
	@JsonIgnore
	private Context ctx;	
	
	@JsonIgnore
	private TranslateAnimation trans;
	
	@JsonIgnore
	private AnimationSet animationSet;
	
	@JsonIgnore
	public AbsoluteLayout  bg;	
	
	/**
	 * Selects the static centered mode; show, remove, finish and clear all branch on it.
	 */
	public boolean fixCenter;
	
	@JsonIgnore
	public ImageView image;
	
	@JsonIgnore
	public Bitmap bmp;
	
	/**
	 * Height the image is laid out at; it also sets the scroll distance and the time of one pass.
	 */
	public int imgHeight;
	
	/**
	 * Must contain a comma; only the text after the first comma is Base64-decoded, otherwise the
	 * [1] index throws.
	 */
	public String src;
	
	public int fontSize;	
	
	@Override
	@SuppressLint("SetJavaScriptEnabled") public void prepare(Context vContext)
	{
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" }) @Override public void show(Context vContext)
	{
		
		ctx = vContext;	
		if (fixCenter) {
			if(bg == null)
			{
				bg = new AbsoluteLayout(ctx);
			}
			if (image == null) {
				image = new ImageView(ctx);
			}
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// The bitmap is decoded once and kept; if the decode fails, show returns without
			// adding anything.
			if (bmp == null) {
				byte[] byteSrc = Base64.decode(src.split(",")[1], Base64.DEFAULT);
				bmp = BitmapFactory.decodeByteArray(byteSrc, 0,byteSrc.length);
				if(bmp == null)
				{
					return;
				}
			}
			// Integer centering: height 200 and imgHeight 80 give 100 - 40 = 60 from the top of
			// bg.
			int topPadding = height/2 - imgHeight/2;
			image.setImageBitmap(bmp);
			
			try { 
				Log.i("yzd", "bk color:" + this.backgroundColor);				
				// Lowercasing lets "RGBA(" match. "#" is tested first, and "rgba" before "rgb"
				// because "rgba" also contains "rgb". The regex widens only three-digit forms, so
				// "#abc" becomes "#aabbcc". A null or malformed color throws into the catch,
				// leaving no background color.
				this.backgroundColor = this.backgroundColor.toLowerCase();
				if (backgroundColor.contains("#")) {
					// #fff
					this.bg.setBackgroundColor(Color
							.parseColor(backgroundColor.trim().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3")));
				} else if (backgroundColor.contains("rgba")) {
					// rgba(232, 232, 232,0.880000)
					String[] aStr = rgba(backgroundColor);

					int color = Color.rgb(
							Integer.parseInt(aStr[0].trim()),
							Integer.parseInt(aStr[1].trim()),
							Integer.parseInt(aStr[2].trim()));
					// The fourth part sets the alpha, so "0.880000" gives (int)(0.88 * 255) = 224.
					color = getColorWithAlpha(Float.parseFloat(aStr[3]), color);
					this.bg.setBackgroundColor(color);
				} else if (backgroundColor.contains("rgb")) {
					// rgb(232, 232, 232)
					String[] aStr = rgba(backgroundColor);

					int color = Color.rgb(
							Integer.parseInt(aStr[0].trim()),
							Integer.parseInt(aStr[1].trim()),
							Integer.parseInt(aStr[2].trim()));
					this.bg.setBackgroundColor(color);
				}
				// This sits inside the same try, so a color error also skips the entry animation.
				if(entryEffectTimeSpan > 0)
				{
					TextInAnimation tIn = new TextInAnimation(MultiLineTextV2Source.this, bg);
					tIn.animation();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// bg fills the source's box, and the image spans its full width at the centered
			// offset.
			layerLayout.addView(bg, new AbsoluteLayout.LayoutParams(
					width, height, left, top));
			
			bg.addView(image, new AbsoluteLayout.LayoutParams(
					width, 
					imgHeight,
					0,
					topPadding));	
			return;	
		}
		else if(bmp!=null && bg!=null && image != null)
		{
			try{
				layerLayout.addView(bg, new AbsoluteLayout.LayoutParams(
						width, height, left, top));
				animationSet.cancel();
    	    	animationSet.reset();    	    	
    	    	trans.cancel();
    	    	trans.reset();
    	    	int frequency;
    	    	// Seconds per pass are the larger of imgHeight and height divided by speed. For
    	    	// example, imgHeight 600, height 300 and speed 50 give 12 s; timeSpan 60 then
    	    	// gives 5, and setRepeatCount counts runs after the first. A speed of 0 throws
    	    	// ArithmeticException, which the catch logs.
    	    	if(imgHeight > height)
    	    		frequency = imgHeight/speed;
    	    	else
    	    		frequency = height/speed;
	    		// A speed larger than both heights gives 0, which is raised to 1 so the timeSpan
	    		// division cannot divide by zero.
	    		if(frequency==0)
	    		{
	    			frequency = 1;
	    		}	    	    	 
	    		int loopCount = timeSpan/frequency; 
	    		trans.setDuration(frequency*1000);	    		
	    		trans.setRepeatCount(loopCount);	  	    		
	    		animationSet.startNow(); 	    		
	    		Log.i("PlayerCore", "loop count:"+loopCount);
	    		image.startAnimation(animationSet);
			}
			catch(Exception ex)
			{
				Log.w("PlayerCore", ex.toString());
			}
			return;
		}
		else
		{
			try {
				// This path always builds a new bg.
				bg = new AbsoluteLayout(ctx);	
				String id = Servant.getCardId();
				// A card id starting with 'l' or 'L' gets a hardware layer and any other id a
				// software layer; an empty id makes charAt throw, and nothing is shown.
				if ((id.charAt(0) == 'l' || id.charAt(0) == 'L')) {
					bg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
				else
				{
					bg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}			
				if (image == null) {
					image = new ImageView(ctx);
				}
				if (bmp == null) {
					// The decoded bitmap is kept in bmp, so a later show can take the reuse path.
					byte[] byteSrc = Base64.decode(src.split(",")[1], Base64.DEFAULT);
					bmp = BitmapFactory.decodeByteArray(byteSrc, 0,byteSrc.length);
				}
				
				image.setImageBitmap(bmp);
				
				try { 
					Log.i("yzd", "bk color:" + this.backgroundColor);				
					this.backgroundColor = this.backgroundColor.toLowerCase();
					if (backgroundColor.contains("#")) {
						// #fff
						this.bg.setBackgroundColor(Color
								.parseColor(backgroundColor.trim().replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3")));
					} else if (backgroundColor.contains("rgba")) {
						// rgba(232, 232, 232,0.880000)
						String[] aStr = rgba(backgroundColor);

						int color = Color.rgb(
								Integer.parseInt(aStr[0].trim()),
								Integer.parseInt(aStr[1].trim()),
								Integer.parseInt(aStr[2].trim()));
						color = getColorWithAlpha(Float.parseFloat(aStr[3]), color);
						this.bg.setBackgroundColor(color);
					} else if (backgroundColor.contains("rgb")) {
						// rgb(232, 232, 232)
						String[] aStr = rgba(backgroundColor);

						int color = Color.rgb(
								Integer.parseInt(aStr[0].trim()),
								Integer.parseInt(aStr[1].trim()),
								Integer.parseInt(aStr[2].trim()));
						this.bg.setBackgroundColor(color);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
								
				layerLayout.addView(bg, new AbsoluteLayout.LayoutParams(
						width, height, left, top));
				// In either direction the image sits at the top-left of bg; the translate
				// animation supplies the vertical offset.
				if(moveDown)
					bg.addView(image, new AbsoluteLayout.LayoutParams(
							width, imgHeight, 0, 0));
				else
					bg.addView(image, new AbsoluteLayout.LayoutParams(
							width, imgHeight, 0, 0));
				
				
				animationSet = new AnimationSet(true);				
				// Fill-after leaves the image at its end position once the last repeat ends.
				animationSet.setFillAfter(true); 
	    	    float fromXValue=0.0f;	
	    	    float toXValue=0.0f;
	    	    float fromYValue=0.0f;	
	    	    float toYValue=0.0f;
	    	    // The image starts fully outside the box and ends fully outside it on the other
	    	    // side. With height 300 and imgHeight 600 it moves down from -600 to 300, a
	    	    // distance of 900.
	    	    if(moveDown)
	    	    {
		    	    fromYValue=0.0f - imgHeight;	
		    	    toYValue=height;
	    	    }
	    	    else
	    	    {
	    	    	fromYValue=height;	
		    	    toYValue=0.0f - imgHeight;
	    	    }
				trans = new TranslateAnimation(fromXValue,toXValue,
						fromYValue,toYValue);
	    		int frequency;
	    		if(imgHeight > height)
	    			frequency = imgHeight/speed;
	    		else
	    			frequency = height/speed;
	    		if(frequency==0)
	    		{
	    			frequency = 1;
	    		}	    	    	 
	    		int loopCount = timeSpan/frequency; 
	    		trans.setDuration(frequency*1000);	    		
	    		trans.setRepeatCount(loopCount);
				animationSet.addAnimation(trans);
				// A linear interpolator keeps the scroll speed constant through each pass.
				animationSet.setInterpolator(new LinearInterpolator()); 	    		
	    		animationSet.startNow(); 	    		
	    		Log.i("PlayerCore", "loop count:"+loopCount);
	    		image.startAnimation(animationSet);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
	}
	
	/**
	 * Returns the comma-separated parts between the first "(" and the first ")" without trimming
	 * them, so "rgba(232, 232, 232,0.880000)" gives "232", " 232", " 232" and "0.880000". A string
	 * without both brackets makes substring throw.
	 */
	public static String[] rgba(String s) { 

		// String s = "rgba(232, 232, 232,0.880000)";
		int startIndex = s.indexOf("(");
		int endIndex = s.indexOf(")");

		String parms = s.substring(startIndex + 1, endIndex);
		return parms.split(",");

	}

	/**
	 * Alpha is clamped to 0..255 and placed in the top byte, replacing baseColor's own alpha.
	 * Adding works like OR because the low 24 bits are disjoint. For example, 0.88 gives 224, so
	 * the result is 0xE0 followed by the base RGB.
	 */
	public static  int getColorWithAlpha(float alpha, int baseColor) {
		int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
		int rgb = 0x00ffffff & baseColor;
		return a + rgb;
	}

	@Override
	public void remove()
	{
		try
		{
			// In fixCenter mode the image is a child of bg, so both are detached, as finish does.
			if(fixCenter)
			{
				if (image!=null) {
					bg.removeView(image);
					layerLayout.removeView(bg);
					Log.i("CorePlayer", "remove image");
				}
			}
			else
			{
				// In scrolling mode only bg is detached; the image stays inside it for a possible
				// reuse.
				if (bg!=null) {
					layerLayout.removeView(bg);
				}
			}
				
		}
		catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}	
	}
	
	@Override
	public void finish(){
		try
    	{		
			if(fixCenter)
			{
				if(image!=null)
				{
					// A positive exit span hands bg to XXAnimation; otherwise bg is emptied and
					// detached, and clear runs at once.
					if (exitEffectTimeSpan > 0) {
						XXAnimation.animation(this, bg, exitEffect, false, exitEffectTimeSpan);
					}else{
						Log.i("PlayerCore", "to remove image");
						bg.removeView(image);
						layerLayout.removeView(bg);
						Log.i("PlayerCore", "remove image ok");
						clear();
					}
				}
				else
				{
					Log.i("PlayerCore", "image view is null");
				}
			}
			else
			{
				// Scrolling mode stops the animation and detaches bg but keeps the bitmap and
				// views, so a later show can take the reuse path.
				animationSet.cancel();								
				if (bg!=null) {
					layerLayout.removeView(bg);
				}	
			}
							
    	}   	
    	catch(Exception ex){
    		Log.w("PlayerCore",ex.toString());
    	}
	}
	
	@Override
	public void clear() {		 
		try {
			if(fixCenter)
			{
				// bg is emptied here only after an exit effect, because the immediate path in
				// finish has already removed the image.
				if (exitEffectTimeSpan > 0) {
					bg.removeAllViews();
				}
				if(image ==null)
				{
					return;
				}
				// bg itself is kept, since show creates it only when it is null; image and bmp are
				// dropped so the next show decodes src again.
				image.destroyDrawingCache();
				image = null;
				bmp = null;
			}
			else
			{
				// Dropping the animation, bitmap and image makes the next show take the full build
				// path with a new bg.
				trans.cancel();
				trans = null;
				animationSet.cancel();
				animationSet = null;
				bmp = null;
				image	= null;
				bg.removeAllViews();
			}
			
								
		} catch (Exception e) {			
			e.printStackTrace();
			Log.w("PlayerCore",e.toString());
		}
	}
	
	/**
	 * The image data is carried in src, so there is nothing to download; always reports success.
	 */
	@Override 
	public boolean download(OkHttpClient client, String commandId,String progressId,Context context, long totalSize, long downloadedSize,Program program, final String resId)
	{
		return true;
	}		
}
