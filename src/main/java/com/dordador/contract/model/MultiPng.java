/*
 * Shows a set of downloaded pictures in the layer, either cycling through several of them or
 * scrolling a single one. show creates a Handler on the calling thread. getType then looks up each
 * picture's stored path, chooses the page type, size and timing, and calls addAnimations.
 * addAnimations calls initImageView to place the ImageView and appends one animator, or null, for
 * each picture. startAnimations starts a Timer that sends an empty message every picDuration
 * seconds, and the handler shows the picture at showIndex and starts its animator. finish cancels
 * the timer, removes the view and empties the path and animator lists, so the next show fills them
 * again.
 */
package com.dordador.contract.model;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.dataStorage.DataStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MultiPng extends Source implements Serializable{
	private static final long serialVersionUID = 172237393557050518L;
	/**
	 * Each entry supplies a resource id, an effect name, an effectSpeed and a picDuration;
	 * download fetches every id, and getType reads the rest.
	 */
	public ArrayList<ArrayPics> arrayPics;
	public String random;
	public int iPicCount;
	/**
	 * Timer period in seconds. With several pictures, every loop pass overwrites it, so the last
	 * picture's values set the period for all of them.
	 */
	int picDuration;
	int effectSpeed;
	@JsonIgnore
	public Context ctx;
	@JsonIgnore
	private ImageView imageView;
	@JsonIgnore
	ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Position of the next picture. The handler reads imagePaths and animations at this same
	 * index, so each path needs exactly one animator entry, null when there is no effect.
	 */
	private int showIndex =0;
	int imageHeight;
	int imageWidth;
	/**
	 * getType sets this to "turnPage" or "scrollPage" before each addAnimations call;
	 * initImageView switches on it, and a switch on a null String would throw.
	 */
	String pageType=null;
	@JsonIgnore
	AnimationDrawable drawables;
	@JsonIgnore
	ArrayList<ObjectAnimator> animations = new ArrayList<ObjectAnimator>();
	/**
	 * Kept across show calls while it is not null; finish cancels it and sets it to null.
	 */
	Timer timer;
	@JsonIgnore
	Handler handler;
	@JsonIgnore
	static Thread startAnimation;

	@Override
	public boolean download(OkHttpClient client, String commandId,
			String progressId, final Context context, final long totalSize, final long downloadedSize,
			Program program, String resId) {
		Log.i("TAG_MultiPng", "MultiPng:download()");
		// Stops at the first resource that fails and returns false; if every picture downloads, or
		// the list is empty, the method returns true.
		for (ArrayPics pics:arrayPics) {
			if (!downloadResource(client, commandId, progressId, context, totalSize, downloadedSize,
					program, pics.id)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void prepare(Context ctx) {
		Log.i("TAG_MultiPng", "MultiPng:prepare()");
		
		
	}
	
	@Override
	public void show(Context ctx) {
		Log.i("TAG_MultiPng", "MultiPng:show()");
		this.ctx =  ctx;
		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.i("TAG_Test", "id:"+this.id+";MultiPng:show()");
		// Restarting at 0 makes each show begin with the first picture.
		showIndex = 0;
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (showIndex >= arrayPics.size()) {
					showIndex = 0;
				}
				Log.i("TAG","showIndex:"+showIndex);
				try {
					// An empty path skips the picture, but showIndex still advances below, so the
					// rotation keeps its pace.
					if (!TextUtils.isEmpty(imagePaths.get(showIndex))) {
						imageView.setImageURI(Uri.parse(imagePaths
								.get(showIndex)));
						if (animations.get(showIndex) != null) {
							Log.i("TAG_MultiPng", "animations.get(showIndex) != null");
							animations.get(showIndex).start();
						}
						else {
							Log.i("TAG_MultiPng", "animations.get(showIndex) == null");
						}
					} else {
						Log.i("TAG_MultiPng", "path==null");
					}
				} catch (Exception e) {
					Log.i("TAG_MultiPng", "显示文本出错");
					e.printStackTrace();
				}
				showIndex++;
			}
			
		};
		// getType must run first: it fills picDuration, and startAnimations uses it as the timer
		// period. A period of 0 would make Timer.schedule throw.
		getType();
		startAnimations();
	}
	
	public void startAnimations() {
		Log.i("TAG_MultiPng","startAnimations:"+picDuration);
		if (this.timer == null) {
			this.timer = new Timer();
		}
		this.timer.schedule(new TimerTask() {
			public void run() {
				Message message = Message.obtain();
				handler.sendMessage(message);
			}
		}, 0, picDuration * 1000);
	}
	
	@Override
	public void clear() {
		
	}

	
	public void initImageView() {
		Log.i("TAG_MultiPng", "initImageView:"+pageType);
		Log.i("TAG_MultiPng", "width:"+width+";heigt:"+height);
		Log.i("TAG_MultiPng", "imagewidth:"+imageWidth+";imageheigt:"+imageHeight);
		switch (pageType) {
		// A turnPage view is created once and reused for every picture, so all animators in the
		// list animate this single view. It is sized to the layer.
		case "turnPage":
			if (imageView == null) {
				imageView = new ImageView(ctx);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						width, height, left, top);
				layerLayout.addView(imageView, layoutParams);
			}
			break;
		case "scrollPage":
			// scrollPage always builds a new view sized to the bitmap, so it can be larger than
			// the layer and slide past its edges; the one built before it (for effect "random")
			// leaves the layer.
			layerLayout.removeView(imageView);
			imageView = new ImageView(ctx);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					imageWidth, imageHeight, left, top);
			layerLayout.addView(imageView, layoutParams);
			break;
		default:
			break;
		}
	}

	@JsonIgnore
	public String getRandom() {
		// Math.random() * 4 lies in [0, 4), so the cast gives 0 to 3; for example, 2.7 becomes 2,
		// which picks "right to left".
		String[] strings = new String[] { "bottom to top", "top to bottom","right to left", "left to right" };
		double rad = Math.random() * 4;
		Log.i("TAG_MultiPng", "rad:" + rad);
		int index = (int) (rad);
		return strings[index];
	}

	private void getType() {
		Log.i("TAG_MultiPng", "getType()");
		if (arrayPics != null && !arrayPics.isEmpty()) {
			if (arrayPics.size() > 1) {						//多图循环播放
				Log.i("TAG_MultiPng", "arrayPics.size() > 1");
				for (ArrayPics pics : arrayPics) {
					String path = DataStorage
							.getDataStorage(ctx)
							.getResourceStatus(pics.id)
							.getresource_path();
					Log.i("TAG_MultiPng", "path:"+path);
					imagePaths.add(path);
					imageHeight = height;
					imageWidth = width;
					picDuration = pics.picDuration;
					effectSpeed = pics.effectSpeed;
					// A picture stays up at least as long as its effect runs: picDuration 3 with
					// effectSpeed 5 gives a 5-second period.
					if (picDuration<effectSpeed) {
						picDuration = effectSpeed;
					}
					pageType = "turnPage";
					addAnimations(pics.effect,pics.effectSpeed,width,height);
				}
			} else if (arrayPics.size() == 1) {			//单图滚动
				Log.i("TAG_MultiPng", "arrayPics.size() == 1");
				String path = DataStorage.getDataStorage(ctx)
						.getResourceStatus(arrayPics.get(0).id)
						.getresource_path();
				if (arrayPics.get(0).picDuration == 0) {
					Log.i("TAG_MultiPng", "picDuration == 0");
					// The decoded bitmap gives the picture's own size, so the scrolling view
					// matches the picture instead of the layer.
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					
					imageHeight =  bitmap.getHeight();
					imageWidth = bitmap.getWidth();
					// The period equals the scroll time, so each tick starts a new scroll as soon
					// as the previous one ends.
					picDuration = arrayPics.get(0).effectSpeed;
					effectSpeed = arrayPics.get(0).effectSpeed;
					
					imagePaths.add(path);
					Log.i("TAG_MultiPng", "path:"+path);
					pageType = "scrollPage";
					addAnimations(arrayPics.get(0).effect, arrayPics.get(0).effectSpeed, imageWidth, imageHeight);
				}else {					//单图翻页
					Log.i("TAG_MultiPng", "picDuration != 0");
					imageHeight = height;
					imageWidth = width;
					picDuration = arrayPics.get(0).picDuration;
					effectSpeed = arrayPics.get(0).effectSpeed;
					imagePaths.add(path);
					Log.i("TAG_MultiPng", "path:"+path);
					pageType = "turnPage";
					addAnimations(arrayPics.get(0).effect,arrayPics.get(0).effectSpeed,width,height);
				}
			}
		}else {
			Log.i("TAG_MultiPng", "arrayPics == null ");
		}
	}

	/**
	 * The parameters hide the fields of the same names; width and height here are still the
	 * layer's size. initImageView runs first so that imageView exists as the animator target.
	 */
	public void addAnimations(String effect,int effectSpeed,int imageWidth,int imageHeight) {
		Log.i("TAG_MultiPng", "addAnimations:"+effect+";effectSpeed:"+effectSpeed);
		initImageView();
		ObjectAnimator toptobottomAnimator = null;
		ObjectAnimator bottomtoTopAnimator = null;
		ObjectAnimator righttoleftAnimator = null;
		ObjectAnimator lefttorightAnimator = null;
		switch (effect) {
		case "no":
			// A null entry keeps the animator list aligned with imagePaths.
			animations.add(null);
			break;
		case "top to bottom":
			Log.i("TAG_MultiPng", "top to bottom");
			toptobottomAnimator = ObjectAnimator.ofFloat(imageView,
					"translationY", imageHeight * -1, 0);
			toptobottomAnimator.setInterpolator(new LinearInterpolator());
			toptobottomAnimator.setDuration(effectSpeed * 1000);
			animations.add(toptobottomAnimator);
			break;
		case "bottom to top":
			Log.i("TAG_MultiPng", "bottom to top");
			bottomtoTopAnimator = ObjectAnimator.ofFloat(imageView,
					"translationY", height, height-imageHeight);
			bottomtoTopAnimator.setDuration(effectSpeed * 1000);
			bottomtoTopAnimator.setInterpolator(new LinearInterpolator());
			animations.add(bottomtoTopAnimator);
			break;
		case "left to right":
			Log.i("TAG_MultiPng", "lefttoright");
			lefttorightAnimator = ObjectAnimator.ofFloat(imageView,
					"translationX", imageWidth * -1, 0);
			lefttorightAnimator.setInterpolator(new LinearInterpolator());
			lefttorightAnimator.setDuration(effectSpeed * 1000);
			animations.add(lefttorightAnimator);
			break;
		case "right to left":
			Log.i("TAG_MultiPng", "right to left");
			righttoleftAnimator = ObjectAnimator.ofFloat(imageView,
					"translationX", width,width-imageWidth);
			righttoleftAnimator.setInterpolator(new LinearInterpolator());
			righttoleftAnimator.setDuration(effectSpeed * 1000);
			animations.add(righttoleftAnimator);
			break;
		case "random":
			// Passes on the picture size, so a random scroll of a single large picture moves by
			// the picture's dimensions.
			addAnimations(getRandom(), effectSpeed, imageWidth, imageHeight);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void remove() {
	
	}
	
	@Override
	public void finish() {
		Log.i("TAG_MultiPng", "MultiPng:finish()");
		Log.i("TAG_Test", "id:"+this.id+";MultiPng:finish()");
		// Cancelling the timer first stops new messages from reaching the handler while the view
		// is torn down.
		if (this.timer != null) {
			timer.cancel();
			this.timer = null;
		}
		if (imageView != null) {
			imageView.clearAnimation();
			this.layerLayout.removeView(imageView);
			imageView.destroyDrawingCache();
			imageView = null;
			// The lists are emptied only when a view existed, so getType in the next show appends
			// to empty lists.
			imagePaths.clear();
			animations.clear();
		}
	}

	

}
