/*
 * Plays an enter or exit animation on a view that a Source shows in its layer layout, chosen by
 * EffectType and lasting duration seconds. Each branch builds a single child animation inside an
 * AnimationSet and starts it on the view. Slide distances come from the source's width and height,
 * while scale and rotate pivots are fractions of the view's own size. Exit branches attach a
 * listener that, once the animation ends, posts removal of the view and source.clear() to a
 * Handler. Some effects ignore enter, and an effect that matches no branch starts nothing.
 */
package com.dordador.contract.model;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Stateless holder for one static method, so no instance is ever created.
 */
public class XXAnimation {
    /* duration is in seconds; exit animations remove the view and clear the source when they end */

    public static void animation(final Source source, final View view, EffectType effect, boolean enter, int duration) {
        // RANDOM is not handled here and is treated like None. An exit with no animation leaves at
        // once, as the callers do for None.
        if (duration < 1 || effect == EffectType.None || effect == EffectType.RANDOM) {
            // With enter false and nothing to animate, for example a duration of 0, the view is
            // detached and the source cleared at once; with enter true the method returns and the
            // view stays as it is, without motion.
            if (!enter) {
                source.layerLayout.removeView(view);
                source.clear();
            }
            return;
        }
        // Converts seconds to milliseconds, so 3 becomes 3000; since this is an int, values above
        // 2147483 seconds wrap around.
        duration = duration * 1000;
        // true makes the child animation use the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Keeps the end state once the animation is over: an entering view stays in place at full
        // size and opacity, and an exiting one stays faded, shrunk, shifted or turned until the
        // posted removal runs.
        animationSet.setFillAfter(true);
        // ALPHA_IN fades from 10% to full opacity whatever enter is, and adds no listener, so it
        // never removes the view.
        if (effect == EffectType.ALPHA_IN) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1);
            alphaAnimation.setDuration(duration);
            animationSet.addAnimation(alphaAnimation);

            // Starting a new animation on the view replaces one it may already be running.
            view.startAnimation(animationSet);
        } else if (effect == EffectType.ALPHA_OUT) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
            alphaAnimation.setDuration(duration);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Start and repeat callbacks do nothing; only the end of the set triggers the
                // cleanup.
                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // Handler() binds to the current thread's looper, and posting runs the
                        // removal as a later message instead of inside the end callback, which is
                        // called while the parent is drawing the view. Any exception from creating
                        // the handler or posting is ignored, and then nothing is removed.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // With a WebURL source, clear destroys the WebView and drops it,
                                // so removal from the layout happens first, while the view still
                                // exists.
                                source.layerLayout.removeView(view);
                                source.clear();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            view.startAnimation(animationSet);
        } else if (effect == EffectType.MOVING_LEFT) {
            // Each moving effect has an enter form with no listener, which leaves the view in
            // place, and an exit form that removes it.
            if (enter) {
                // Offsets are in pixels from the view's laid-out position and use the source's
                // width, not the view's measured width. With width 400, the view starts 400 to the
                // right and slides left to 0.
                TranslateAnimation translateAnimation = new TranslateAnimation(source.width, 0, 0f, 0);
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);

                view.startAnimation(animationSet);
            } else {
                // Exit slides left by the same width, from 0 to -400 for width 400, and then the
                // listener removes it.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0 - source.width, 0f, 0);
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);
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
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    source.layerLayout.removeView(view);
                                    source.clear();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.MOVING_RIGHT) {
            if (enter) {
                // Mirror of MOVING_LEFT: with width 400, the view enters from -400 on the left and
                // moves right to 0.
                TranslateAnimation translateAnimation = new TranslateAnimation(0 - (source.width), 0, 0f, 0);
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);

                view.startAnimation(animationSet);
            } else {
                // Exit moves right from 0 to +width before removal.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, source.width, 0f, 0);
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);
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
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    source.layerLayout.removeView(view);
                                    source.clear();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.MOVING_TOP) {
            if (enter) {
                // Only y moves here: with height 300 the view starts 300 below its place and rises
                // into it, so MOVING_TOP means motion toward the top.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, source.height, 0);
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);

                view.startAnimation(animationSet);
            } else {
                // Exit keeps rising, from 0 to -height, and is then removed.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - (source.height));
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);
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
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    source.layerLayout.removeView(view);
                                    source.clear();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.MOVING_BOTTOM) {
            if (enter) {
                // Enter starts one height above, for example -300, and drops down into place.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0 - (source.height), 0);
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);

                view.startAnimation(animationSet);
            } else {
                // Exit keeps dropping, from 0 to +height, before removal.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, source.height);
                translateAnimation.setDuration(duration);
                animationSet.addAnimation(translateAnimation);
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
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    source.layerLayout.removeView(view);
                                    source.clear();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.ZOOM_IN) {
            // The pivot is relative to the view itself, and 0.5 places it at the centre.
            // The view grows from a point to full size and ignores enter.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(duration);
            animationSet.addAnimation(scaleAnimation);
            view.startAnimation(animationSet);
        } else if (effect == EffectType.ZOOM_OUT) {
            // ZOOM_OUT shrinks the view to nothing about its centre and, like ALPHA_OUT, always
            // removes the view at the end, even when enter is true.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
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
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                source.layerLayout.removeView(view);
                                source.clear();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            view.startAnimation(animationSet);
        } else if (effect == EffectType.ZOOM_IN_LEFT_BOTTOM) {
            // Corner zoom-ins act only on enter. With enter false nothing starts, so the view
            // stays attached and the source is not cleared; the same holds for the next three
            // effects.
            if (enter) {
                // A pivot of 0 on x and 1 on y is the bottom-left corner, so the view grows out of
                // that corner from zero size.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                scaleAnimation.setDuration(duration);
                animationSet.addAnimation(scaleAnimation);
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.ZOOM_IN_LEFT_TOP) {
            if (enter) {
                // Pivot (0, 0): the view grows out of its top-left corner.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                scaleAnimation.setDuration(duration);
                animationSet.addAnimation(scaleAnimation);
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.ZOOM_IN_RIGHT_TOP) {
            if (enter) {
                // Pivot (1, 0): the view grows out of its top-right corner.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                scaleAnimation.setDuration(duration);
                animationSet.addAnimation(scaleAnimation);
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.ZOOM_IN_RIGHT_BOTTOM) {
            if (enter) {
                // Pivot (1, 1): the view grows out of its bottom-right corner.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                scaleAnimation.setDuration(duration);
                animationSet.addAnimation(scaleAnimation);
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.ZOOM_OUT_LEFT_BOTTOM) {
            // Corner zoom-outs ignore enter and always end in removal; here the view shrinks into
            // its bottom-left corner, pivot (0, 1).
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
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
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                source.layerLayout.removeView(view);
                                source.clear();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            view.startAnimation(animationSet);
        } else if (effect == EffectType.ZOOM_OUT_LEFT_TOP) {
            // Shrinks into the top-left corner, pivot (0, 0).
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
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
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                source.layerLayout.removeView(view);
                                source.clear();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            view.startAnimation(animationSet);
        } else if (effect == EffectType.ZOOM_OUT_RIGHT_TOP) {
            // Shrinks into the top-right corner, pivot (1, 0).
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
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
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                source.layerLayout.removeView(view);
                                source.clear();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            view.startAnimation(animationSet);
        } else if (effect == EffectType.ZOOM_OUT_RIGHT_BOTTOM) {
            // Shrinks into the bottom-right corner, pivot (1, 1).
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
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
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                source.layerLayout.removeView(view);
                                source.clear();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
            view.startAnimation(animationSet);
        } else if (effect == EffectType.ROTATE_RIGHT) {
            // Enter and exit spin the view the same way; only exit adds the removal listener.
            if (enter) {
                // One full turn from 0 to 360 degrees, clockwise because Android counts positive
                // angles that way, about the middle of the view's top edge: x at 0.5 and y at 0 of
                // its own size.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
                rotateAnimation.setDuration(duration);
                animationSet.addAnimation(rotateAnimation);
                view.startAnimation(animationSet);
            } else {
                // Same turn as on enter; when it ends the listener detaches the view and clears
                // the source.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
                rotateAnimation.setDuration(duration);
                animationSet.addAnimation(rotateAnimation);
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
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    source.layerLayout.removeView(view);
                                    source.clear();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                });
                view.startAnimation(animationSet);
            }
        } else if (effect == EffectType.ROTATE_LEFT) {
            if (enter) {
                // Runs from 360 back to 0, one counter-clockwise turn about the same top-centre
                // pivot.
                RotateAnimation rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
                rotateAnimation.setDuration(duration);
                animationSet.addAnimation(rotateAnimation);
                view.startAnimation(animationSet);
            } else {
                // The exit form repeats that counter-clockwise turn and then removes the view
                // through the listener.
                RotateAnimation rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
                rotateAnimation.setDuration(duration);
                animationSet.addAnimation(rotateAnimation);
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
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    source.layerLayout.removeView(view);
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
}
