/*
 * Repeats a squeeze-and-rebound height effect on the view a given number of times. Each cycle
 * shrinks the view to 95% of the reference height in 300 ms. When that ends, a listener starts a
 * bouncing return to full height. A posted runnable runs the next cycle two seconds after this one
 * began, lowering the count until it reaches zero.
 */
package com.evlevan.controller.animators;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

import com.evlevan.animation.HeightAnimation;

public class BounceAnimator extends BaseAnimator {
    public BounceAnimator(final int height, final View view) {
        super(height, view);
    }

    @Override
    public void bounce(final int count) {
        // A count of zero ends the chain, while a negative count keeps repeating because each
        // decrement moves it further from zero.
        if(count != 0) {
            // The flag is checked again on each delayed call, so disabling it stops the cycles
            // still pending.
            if(enabled) {
                // shrink to 95% of the height, then bounce back; repeats every 2 s
                int minHeight = (int) (height * 0.95);
                // For a height of 200 the cast gives minHeight 190, so the view moves between 200
                // and 190 px.
                final Animation bounceAnimation = new HeightAnimation(view, minHeight, height);
                bounceAnimation.setDuration(300L);
                bounceAnimation.setInterpolator(new BounceInterpolator());
                // The rebound waits 300 ms after it is started before it begins moving.
                bounceAnimation.setStartOffset(300L);
                Animation stretchAnimation = new HeightAnimation(view, height, minHeight);
                stretchAnimation.setDuration(300L);
                stretchAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                stretchAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(final Animation a) {
                        // The rebound is started only when the shrink finishes, so the two steps
                        // never overlap.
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
                // The delay counts from the start of this cycle, so each 900 ms cycle is followed
                // by about 1.1 s of rest.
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
