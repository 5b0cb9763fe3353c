/*
 * Runs a timed, repeating pulse on the view's height. Each cycle eases down to 95% of the
 * reference height over 300 ms. Its end listener then starts a bouncing animation back to full
 * height. A runnable posted for two seconds later calls bounce again with one fewer repetition.
 */
package com.evlevan.controller.animators;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

import com.evlevan.animation.HeightAnimation;

public class PulseAnimator extends BaseAnimator {
    public PulseAnimator(final int height, final View view) {
        super(height, view);
    }

    @Override
    public void bounce(final int count) {
        // Zero stops the repetition, while negative counts never reach zero by decrementing and
        // keep cycling.
        if(count != 0) {
            // Because this is checked on every delayed call, setEnabled(false) halts any cycles
            // not yet run.
            if(enabled) {
                // shrink to 95% of the height, then bounce back; repeats every 2 s
                int minHeight = (int) (height * 0.95);
                // Example: a height of 100 gives minHeight 95, so the pulse moves between 100 and
                // 95 px.
                final Animation bounceAnimation = new HeightAnimation(view, minHeight, height);
                bounceAnimation.setDuration(300L);
                bounceAnimation.setInterpolator(new BounceInterpolator());
                // The offset holds the rebound back 300 ms after it has been started.
                bounceAnimation.setStartOffset(300L);
                Animation stretchAnimation = new HeightAnimation(view, height, minHeight);
                stretchAnimation.setDuration(300L);
                stretchAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                stretchAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(final Animation a) {
                        // Chaining through the end callback makes the rebound follow the shrink
                        // rather than run alongside it.
                        view.startAnimation(bounceAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation a) {
                    }

                    @Override
                    public void onAnimationStart(final Animation a) {
                    }
                });
                view.startAnimation(stretchAnimation);
                // The cycle is scheduled from when this one started, so with a count of 3, cycles
                // begin at 0, 2 and 4 seconds.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bounce(count - 1);
                    }
                }, 2000L);
            }
        }
    }
}
