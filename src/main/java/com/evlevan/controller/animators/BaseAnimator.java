/*
 * Holds the target view, a reference height and an enabled flag for subclasses. It also provides a
 * decelerating height change, while subclasses define the repeated bounce effect.
 */
package com.evlevan.controller.animators;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.evlevan.animation.HeightAnimation;

public abstract class BaseAnimator {
    protected boolean enabled = true;
    protected int height;
    protected View view;

    public BaseAnimator(final int height, final View view) {
        this.height = height;
        this.view = view;
    }

    public void animateHeight(final int duration, final int toHeight) {
        // Starts from the view's current measured height, not the stored height field, so an
        // expand picks up from wherever the view now is.
        Animation heightAnimation = new HeightAnimation(view, view.getMeasuredHeight(), toHeight);
        heightAnimation.setDuration(duration);
        heightAnimation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(heightAnimation);
    }

    /**
     * Changing this flag affects only the bounce cycles that subclasses check it in, not
     * animateHeight.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void bounce(final int repeatCount);
}
