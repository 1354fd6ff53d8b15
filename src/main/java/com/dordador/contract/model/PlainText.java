/*
 * Shows a text in the layer, either as pages in a multi-line TextView or in a single-line
 * ScrollTextView. show creates a Handler, parses lineHeight and calls initView, which colours the
 * layer and builds the matching view. In the multi-line case, splitPages cuts the text into pages
 * that fit the height, storing them in infoList. startShow then either shows a single page
 * directly or starts a Timer that sends the next page to the handler, which sets the text and runs
 * a slide-up translateAnimation. finish cancels the timer, removes the views, drops the animation
 * and handler, and resets index.
 */
package com.dordador.contract.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlainText extends Source implements Serializable {
	private static final long serialVersionUID = 172237393557050517L;
	public String _type;
	public int textSize;
	public String backgroundColor;
	public String textColor;
	public int gravity;
	public boolean multiLine;
	public String text;
	/**
	 * Parsed in show into sLineHeight, a line-spacing multiplier; Double.valueOf throws on null or
	 * non-numeric text.
	 */
	public String lineHeight;
	public int interval;
	/**
	 * Used only in the single-line case: 1 and 2 scroll with opposite speed signs, 3 sets speed 0,
	 * and any other value leaves the ScrollTextView's default.
	 */
	public int animation;
	/**
	 * Divided by 100 with integer division: elapse 250 gives speed 2, and anything below 100 gives
	 * 0.
	 */
	public int elapse;

	@JsonIgnore
	public Context ctx;
	@JsonIgnore
	private Timer timer;
	@JsonIgnore
	private TextView textView;
	@JsonIgnore
	private ScrollTextView scrollTextView;
	@JsonIgnore
	private TranslateAnimation translateAnimation;
	/**
	 * Each instance has its own Handler, so its pages go to its own TextView; finish sets it to
	 * null, and the next show creates a new one bound to that caller's thread.
	 */
	@JsonIgnore
	private Handler handler;
	@JsonIgnore
	ArrayList<String> infoList;

	/**
	 * Makes the layout listener page the text only once per show; show resets it to false.
	 */
	boolean flag = false;
	@JsonIgnore
	int index = 0;
	public double sLineHeight;

	@Override
	public void prepare(Context ctx) {
	}

	@Override
	public void show(final Context ctx) {
		Log.i("TAG_title", "show");
		Log.i("TAG",
				"type:" + _type + ";\n"
						+ "textSize:" + textSize + ";\n"
						+ "backgroundColor:" + backgroundColor + ";\n"
						+ "textColor:" + textColor + ";\n"
						+ "gravity:" + gravity + ";\n"
						+ "multiLine:" + multiLine + ";\n"
						+ "lineHeight:" + lineHeight + ";\n"
						+ "interval:" + interval + ";\n"
						+ "animation:" + animation + ";\n" + "elapse:" + elapse
						+ ";" + "\n");
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.i("TAG", "handleMessage");
					startAnimation((String) msg.obj);
				}
			};
		}
		this.ctx = ctx;
		this.flag = false;
		sLineHeight = Double.valueOf(lineHeight);
		synchronized (this) {
			initView();
		}
	}

	private void initView() {
		Log.i("TAG", "initView_" + multiLine);
		// Color.parseColor throws IllegalArgumentException when the colour string has an unknown
		// format.
		layerLayout.setBackgroundColor(Color.parseColor(backgroundColor));
		if (multiLine) {
			createTextView();
		} else {
			createScrollView();
			switch (animation) {
			case 1:
				scrollTextView.setSpeed(-elapse / 100);
				scrollTextView.setScroll(true);
				break;
			case 2:
				scrollTextView.setSpeed(elapse / 100);
				scrollTextView.setScroll(true);
				break;
			case 3:
				scrollTextView.setSpeed(0);
				break;
			default:
				break;
			}
			scrollTextView.setText(text);
		}
	}

	private void createTextView() {
		Log.i("TAG", "createTextView");
		// On first use, the layer is emptied, which also removes any ScrollTextView. If the
		// TextView already exists, it is already laid out, so paging runs at once.
		if (textView == null) {
			removeView();
			Log.i("TAG", "textView ==null");
			textView = new TextView(ctx);
			// textSize is taken in pixels, not scaled units.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			textView.setTextColor(Color.parseColor(textColor));
			textView.setBackgroundColor(Color.parseColor(backgroundColor));
			textView.setGravity(gravity);
			textView.setVisibility(View.VISIBLE);
			textView.setIncludeFontPadding(false);
			textView.setLineSpacing(0, (float) sLineHeight);
			textView.getPaint().setAntiAlias(false);
			textView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					width, height, left, top));
			layerLayout.addView(textView);

			ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
			Log.i("TAG", "flag:" + flag);
			// Paging needs the TextView to be laid out, so it waits for the first global layout,
			// after which the listener removes itself; a text finished before its first layout has
			// no view left to split.
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if (!flag && textView != null) {
						flag = true;
						splitPages(flag);
					}
				}
			});
		} else {
			Log.i("TAG", "textview!=null");
			splitPages(true);
		}
	}

	private void createScrollView() {
		Log.i("TAG", "createScrollView");
		// An existing ScrollTextView is reused and added back only when the layer has no children.
		if (scrollTextView == null) {
			removeView();
			Log.i("TAG", "scrollTextView ==null");
			scrollTextView = new ScrollTextView(ctx);
			scrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			scrollTextView.setTextColor(Color.parseColor(textColor));
			scrollTextView.setBackgroundColor(Color.parseColor(backgroundColor));
			scrollTextView.setGravity(gravity);
			scrollTextView.setIncludeFontPadding(false);
			scrollTextView.setVisibility(View.VISIBLE);
			scrollTextView.setLineSpacing(0, (float) sLineHeight);
			scrollTextView.getPaint().setAntiAlias(false);
			scrollTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					width, height, left, top));
			layerLayout.addView(scrollTextView);
		} else {
			if (layerLayout.getChildCount() == 0) {
				layerLayout.addView(scrollTextView);
			}
			Log.i("TAG", "scrollTextView!=null");
		}
	}

	private void removeView() {
		if (layerLayout.getChildCount() != 0) {
			layerLayout.removeAllViews();
		}
	}

	private void initAnimation() {
		if (translateAnimation == null) {
			Log.i("TAG", "translateAnimation ==null");
			// Moves the text from height pixels below its place up to its place over 2000 ms;
			// fill-after holds it at the end position. It is built once and kept until finish.
			translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, height, Animation.ABSOLUTE, 0.0f);
			translateAnimation.setFillAfter(true);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setDuration(2000);
		} else {
			Log.i("TAG", "translateAnimation!=null");
		}
	}

	private void splitPages(boolean paged) {
		Log.i("TAG", "isScoll_" + paged);
		ArrayList<String> stringsList = new ArrayList<String>();
		// Estimates how many lines fit, e.g. height 100, textSize 20, line height 1.0 gives 100 /
		// 21, i.e. 4 lines; at least one line goes on each page.
		int linecount = Math.max(1, (int) (height / (sLineHeight * textSize + 1)));
		String s = text;
		textView.setText(s);
		int textLine = textView.getLineCount();
		Log.i("TAG", "linecount:" + linecount + ";textLine:" + textLine);
		// Cuts the text after the last line that fits and lays out the rest again until what is
		// left fits.
		while (linecount < textLine) {
			Layout layout = textView.getLayout();
			// getLineEnd(linecount - 1) is the character offset just after the last line that
			// fits; with linecount 4, the page ends after the fourth laid-out line.
			stringsList.add(s.substring(0, layout.getLineEnd(linecount - 1)));
			s = s.substring(layout.getLineEnd(linecount - 1));
			textView.setText(s);
			textLine = textView.getLineCount();
		}
			// The remainder becomes the last page; when the whole text fits, the only page is the
			// full text.
			stringsList.add(s);
			infoList = stringsList;
			// For several pages, the text stays empty until the timer's first message, which is
			// sent without delay.
			textView.setText("");
			startShow();
	}

	private void startShow() {
		// A single page is shown without animation; more pages rotate every interval seconds (1
		// when it is unset).
		if (infoList.size() > 1) {
			initAnimation();
			startTimer();
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	private void startAnimation(final String text) {
		Log.i("TAG", "正在展示的信息:" + text);
		// Messages that arrive after finish find no TextView and are dropped.
		if (textView == null) {
			return;
		}
		if (layerLayout.getChildCount() == 0) {
			layerLayout.addView(textView);
		}
		// Clearing first lets the slide restart from the bottom for every page.
		textView.clearAnimation();
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
		textView.startAnimation(translateAnimation);
	}

	private void startTimer() {
		Log.i("TAG", "startTimer");
		// Cancelling any previous timer keeps a repeated split from leaving two timers sending
		// pages.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The task keeps this local copy and never reads the field, which finish sets to null.
		final Handler handler = this.handler;
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Log.i("TAG", "timer.schedule");
				if (index >= infoList.size()) {
					index = 0;
				}
				Message msg = Message.obtain();
				msg.obj = infoList.get(index);
				handler.sendMessage(msg);
				index++;
				Log.i("TAG", "timer.schedule_send");
			}
		};
		timer.schedule(task, 0, Math.max(interval, 1) * 1000);
	}

	@Override
	public void remove() {
		Log.i("TAG_title", "remove");
	}

	@Override
	public void finish() {
		Log.i("TAG_title", "finish");
		// The timer stops first so that no new pages are sent. removeCallbacksAndMessages then
		// drops pages already queued.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (textView != null) {
			textView.clearAnimation();
			layerLayout.removeView(textView);
			textView = null;
		}
		if (scrollTextView != null) {
			layerLayout.removeView(scrollTextView);
			scrollTextView = null;
		}
		if (translateAnimation != null) {
			translateAnimation = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		clear();
	}

	@Override
	public void clear() {
		Log.i("TAG_title", "clear");
		index = 0;
	}

	/**
	 * Text needs no file, so nothing is fetched and the method returns false.
	 */
	@Override
	public boolean download(OkHttpClient client, String commandId,
			String progressId, Context context, long totalSize, long downloadedSize, Program program,
			String resId) {
		return false;
	}
}
