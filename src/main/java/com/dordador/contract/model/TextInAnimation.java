package com.dordador.contract.model;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Runs one entry effect on a view; the view stays in place at its end. With no effect or a time
 * span under 1, nothing happens. One instance is reused on every show.
 */
public class TextInAnimation {
	int duration;
	AnimationSet animationSet;
	Source source;
	View view;

	/**
	 * Reads the effect and time span once. A later change to the source does not change the
	 * animation built here.
	 */
	public TextInAnimation(Source source, View view) {
		this.source = source;
		// 约定 <1不显示动画
		duration = source.entryEffectTimeSpan;
		if (duration < 1)
			return;
		if (source.entryEffect == EffectType.None)
			return;
		// Seconds to milliseconds, e.g. a time span of 3 gives 3000.
		duration = source.entryEffectTimeSpan * 1000;
		animationSet = new AnimationSet(true);
		// Keeps the view at the animation's end state instead of snapping back.
		animationSet.setFillAfter(true);
		this.view = view;
		Animation in = null;
		if (source.entryEffect == EffectType.ALPHA_IN) {
			in = new AlphaAnimation(0.1f, 1);
		} else if (source.entryEffect == EffectType.MOVING_LEFT) {
			// Comes in from one width to the right.
			in = new TranslateAnimation(source.width, 0, 0, 0);
		} else if (source.entryEffect == EffectType.MOVING_RIGHT) {
			in = new TranslateAnimation(0 - source.width, 0, 0, 0);
		} else if (source.entryEffect == EffectType.MOVING_TOP) {
			// Comes up from one height below.
			in = new TranslateAnimation(0, 0, source.height, 0);
		} else if (source.entryEffect == EffectType.MOVING_BOTTOM) {
			in = new TranslateAnimation(0, 0, 0 - source.height, 0);
		} else if (source.entryEffect == EffectType.ZOOM_IN) {
			in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else if (source.entryEffect == EffectType.ZOOM_IN_LEFT_BOTTOM) {
			in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f);
		} else if (source.entryEffect == EffectType.ZOOM_IN_LEFT_TOP) {
			in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
		} else if (source.entryEffect == EffectType.ZOOM_IN_RIGHT_TOP) {
			in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0f);
		} else if (source.entryEffect == EffectType.ZOOM_IN_RIGHT_BOTTOM) {
			in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 1f);
		} else if (source.entryEffect == EffectType.ROTATE_RIGHT) {
			// One turn about the top-centre point (0.5, 0) of the view.
			in = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0f);
		} else if (source.entryEffect == EffectType.ROTATE_LEFT) {
			in = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0f);
		}
		// An effect not listed above leaves in null, so the set stays empty and starting it shows
		// no movement.
		if (in != null) {
			in.setDuration(duration);
			animationSet.addAnimation(in);
		}
	}

	/**
	 * These checks must match the constructor's, since animationSet and view are null when it
	 * returned early.
	 */
	public void animation() {
		if (duration < 1)
			return;
		if (source.entryEffect == EffectType.None)
			return;
		// The set is reused, so it is rewound before it runs again.
		animationSet.cancel();
		animationSet.reset();
		view.startAnimation(animationSet);
	}
}
