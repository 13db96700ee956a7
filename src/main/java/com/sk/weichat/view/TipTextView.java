/*
 * A text view that slides into place as a tip and can later slide and fade out again. show makes
 * it visible and runs a 400 ms drop-in from 54 pixels above. When that animation ends, a non-zero
 * hideDelay schedules the exit. scheduleHide posts the exit animation after the given delay and
 * sets the view GONE when the exit ends. hideAfterDelay starts the same exit on demand, which
 * hides a tip that was shown with a delay of 0.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class TipTextView extends TextView {
    private static final int DURATION_IN = 400;
    private static final int DURATION_OUT = 400;
    /**
     * show stores the delay here, but the check at the end of the entrance animation reads show's
     * final parameter instead.
     */
    private int hideDelay = 0;
    // title高度
    private int titleHeight = 0;

    public TipTextView(Context c) {
        super(c);
    }

    public TipTextView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public TipTextView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    public void show(final int hideDelay) {
        this.hideDelay = hideDelay;
        setVisibility(VISIBLE);
        // The view moves from -54 to 0 pixels relative to its layout position, so it enters
        // downward. setFillAfter keeps the view at its final position once the animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -54, 0);
        translateAnimation.setDuration(DURATION_IN);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);

        // The listener is attached after startAnimation, which still works because the animation
        // begins on the next drawn frame.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With hideDelay 0 the tip stays until hideAfterDelay is called.
                if (hideDelay != 0) {
                    scheduleHide(hideDelay);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void scheduleHide(long hideDelay) {
        // new Handler() binds to the calling thread's Looper, so this needs a looper thread. Each
        // call posts an independent task, so calling it twice schedules two exits.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -54);
                translateAnimation.setDuration(DURATION_OUT);
                translateAnimation.setFillAfter(true);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(DURATION_OUT);
                // Both parts run for 400 ms, so the tip rises 54 pixels while fading from opaque
                // to transparent.
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(translateAnimation);
                set.addAnimation(alphaAnimation);
                startAnimation(set);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // GONE removes the tip from layout after the fade, and the next show sets
                        // it VISIBLE again.
                        setVisibility(GONE);
                    }
                });
            }
        }, hideDelay);
    }

    /**
     * Delay in ms. This hides the tip even if it was shown with hideDelay 0.
     */
    public void hideAfterDelay(long delayMillis) {
        // The delay counts from this call, not from the end of the entrance. A delay under 400 ms
        // therefore replaces the entrance animation partway through.
        scheduleHide(delayMillis);
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }
}
