/*
 * Plays an exit effect on a source's view and, when it ends, detaches the view from
 * source.layerLayout and calls source.clear(). The constructor reads the effect type and a span in
 * seconds from the Source, converts the span to milliseconds and prepares a shared AnimationSet.
 * animation() then picks one branch by exitEffect. Slide, fade, plain zoom and right rotation use
 * ViewPropertyAnimator, which changes the view's real properties. The corner zooms and left
 * rotation run a legacy Animation through the AnimationSet, which only transforms drawing and
 * holds its last frame through fillAfter. An exitEffect with no branch leaves the view untouched.
 */
package com.dordador.contract.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class TextOutAnimation {
	/**
	 * Effect length in milliseconds once the constructor finishes, or the raw seconds value (below
	 * 1) when it returned early.
	 */
	int duration;
	/**
	 * Holds the single child animation for the corner zoom and left rotation branches; it stays
	 * null when the constructor returned early.
	 */
	AnimationSet animationSet;
	Source source;
	/**
	 * The view being animated; it is only set when an effect will actually run.
	 */
	View view;

	/**
	 * Example: exitEffectTimeSpan 3 passes the check and becomes 3000 ms. With 0, or with
	 * EffectType.None, it returns before animationSet and view are set.
	 */
	public TextOutAnimation(Source source, View view) {
		this.source = source;
		// 约定 <1不显示动画
		duration = source.exitEffectTimeSpan;
		if (duration < 1)
			return;
		if (source.exitEffect == EffectType.None)
			return;
		// The check above compares seconds; from here on duration is in milliseconds.
		duration = source.exitEffectTimeSpan * 1000;
		animationSet = new AnimationSet(true);
		animationSet.setFillAfter(true);
		this.source = source;
		this.view = view;
	}

	/**
	 * Every branch posts the removal and source.clear() to a Handler when the animation ends. A Handler
	 * built in the callback needs a looper on that thread. Any error there is swallowed, and the
	 * view is then left in place.
	 */
	public void animation() {
		// Repeats the constructor's checks. When they failed there, animationSet and view were
		// never set, so returning here keeps both from being used.
		if (duration < 1)
			return;
		if (source.exitEffect == EffectType.None)
			return;

		// Stops and rewinds the reused set before a new child animation is added to it.
		animationSet.cancel();
		animationSet.reset();
		// Captured into a final local so the anonymous listeners remove exactly the view that was
		// animated.
		final View removedView = view;
		if (source.exitEffect == EffectType.ALPHA_OUT) {
			// The fade always runs for a fixed 1000 ms, whatever exitEffectTimeSpan says.
			view.animate()
					.alpha(0)
					.setDuration(1000)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								(new Handler()).post(new Runnable() {
									@Override
									public void run() {
										source.layerLayout.removeView(removedView);
										source.clear();
									}
								});
							} catch (Exception e) {
							}
						}
					});

		} else if (source.exitEffect == EffectType.MOVING_LEFT) {
			// Shifts the view left by the source width. For example, a width of 400 gives
			// translationX -400, which moves it fully past its own left edge.
			view.animate()
					.translationX(0 - source.width)
					.setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								(new Handler()).post(new Runnable() {
									@Override
									public void run() {
										source.layerLayout.removeView(removedView);
										source.clear();
									}
								});
							} catch (Exception e) {
							}
						}
					});

		} else if (source.exitEffect == EffectType.MOVING_RIGHT) {
			// Mirror of the left slide: a positive offset of one source width.
			view.animate()
					.translationX(source.width)
					.setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								(new Handler()).post(new Runnable() {
									@Override
									public void run() {
										source.layerLayout.removeView(removedView);
										source.clear();
									}
								});
							} catch (Exception e) {
							}
						}
					});

		} else if (source.exitEffect == EffectType.MOVING_TOP) {
			// Shifts the view up by the source height; the bottom branch below uses a positive
			// offset.
			view.animate()
					.translationY(0 - source.height)
					.setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								(new Handler()).post(new Runnable() {
									@Override
									public void run() {
										source.layerLayout.removeView(removedView);
										source.clear();
									}
								});
							} catch (Exception e) {
							}
						}
					});

		} else if (source.exitEffect == EffectType.MOVING_BOTTOM) {
			view.animate()
					.translationY(source.height)
					.setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								(new Handler()).post(new Runnable() {
									@Override
									public void run() {
										source.layerLayout.removeView(removedView);
										source.clear();
									}
								});
							} catch (Exception e) {
							}
						}
					});

		} else if (source.exitEffect == EffectType.ZOOM_OUT) {
			// x and y are absolute positions of 0.5 px, so the view slides toward the parent's
			// top-left corner while scaling to zero around its default pivot.
			view.animate()
					.x(0.5f)
					.y(0.5f)
					.scaleX(0f)
					.scaleY(0f)
					.setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								(new Handler()).post(new Runnable() {
									@Override
									public void run() {
										source.layerLayout.removeView(removedView);
										source.clear();
									}
								});
							} catch (Exception e) {
							}
						}
					});

		} else if (source.exitEffect == EffectType.ZOOM_OUT_LEFT_BOTTOM) {
			// Scales both axes from 1 to 0 around a pivot given as fractions of the view's own
			// size. (0, 1.0) fixes the left-bottom corner, so the view shrinks into it.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					1.0f);
			scaleAnimation.setDuration(duration);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						(new Handler()).post(new Runnable() {
							@Override
							public void run() {
								source.layerLayout.removeView(removedView);
								source.clear();
							}
						});
					} catch (Exception e) {
					}
				}
			});
			// A legacy Animation only changes how the view is drawn. fillAfter on the set keeps it
			// drawn at scale 0 until the listener removes it.
			view.startAnimation(animationSet);
		} else if (source.exitEffect == EffectType.ZOOM_OUT_LEFT_TOP) {
			// Pivot (0, 0): the view shrinks into its top-left corner.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0.0f);
			scaleAnimation.setDuration(duration);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						(new Handler()).post(new Runnable() {
							@Override
							public void run() {
								source.layerLayout.removeView(removedView);
								source.clear();
							}
						});
					} catch (Exception e) {
					}
				}
			});
			view.startAnimation(animationSet);
		} else if (source.exitEffect == EffectType.ZOOM_OUT_RIGHT_TOP) {
			// Pivot (1, 0): the view shrinks into its top-right corner.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0.0f);
			scaleAnimation.setDuration(duration);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						(new Handler()).post(new Runnable() {
							@Override
							public void run() {
								source.layerLayout.removeView(removedView);
								source.clear();
							}
						});
					} catch (Exception e) {
					}
				}
			});
			view.startAnimation(animationSet);
		} else if (source.exitEffect == EffectType.ZOOM_OUT_RIGHT_BOTTOM) {
			// Pivot (1, 1): the view shrinks into its bottom-right corner.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					1.0f);
			scaleAnimation.setDuration(duration);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						(new Handler()).post(new Runnable() {
							@Override
							public void run() {
								source.layerLayout.removeView(removedView);
								source.clear();
							}
						});

					} catch (Exception e) {
					}
				}
			});
			view.startAnimation(animationSet);
		} else if (source.exitEffect == EffectType.ROTATE_RIGHT) {
			// Turns the view one full turn clockwise while moving it to absolute position x 0.5
			// px, y 0.
			view.animate()
					.x(0.5f)
					.y(0.0f)
					.rotation(360)
					.setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							try {
								(new Handler()).post(new Runnable() {
									@Override
									public void run() {
										source.layerLayout.removeView(removedView);
										source.clear();
									}
								});
							} catch (Exception e) {
							}
						}
					});

		} else if (source.exitEffect == EffectType.ROTATE_LEFT) {
			// Turns from 360 to 0 degrees, one full counter-clockwise turn, around the top-centre
			// of the view (pivot 0.5 of width, 0 of height).
			RotateAnimation ra = new RotateAnimation(360, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0f);
			ra.setDuration(duration);
			animationSet.addAnimation(ra);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						(new Handler()).post(new Runnable() {
							@Override
							public void run() {
								source.layerLayout.removeView(removedView);
								source.clear();
							}
						});
					} catch (Exception e) {
					}
				}
			});
			view.startAnimation(animationSet);
		}

	}
}
