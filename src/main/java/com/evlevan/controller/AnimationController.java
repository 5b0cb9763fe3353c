/*
 * Gives one shared object that sends expand, bounce and enable requests to a BaseAnimator, which
 * is a BounceAnimator unless setAnimator replaces it. The first getInstance call fixes the height
 * and view the default animator uses.
 */
package com.evlevan.controller;

import android.view.View;

import com.evlevan.controller.animators.BaseAnimator;
import com.evlevan.controller.animators.BounceAnimator;

public class AnimationController {
    private static AnimationController instance = null;
    private BaseAnimator animator;

    private AnimationController(final int height, final View view) {
        animator = new BounceAnimator(height, view);
    }

    private static synchronized void init(final int height, final View view) {
        // Only the first call builds the controller, so later calls pass a height and view that
        // are ignored.
        if(instance == null) {
            instance = new AnimationController(height, view);
        }
    }

    /**
     * The null check runs inside the synchronized init, so concurrent first calls still create
     * only one instance.
     */
    public static AnimationController getInstance(final int height, final View view) {
        init(height, view);
        return instance;
    }

    public void expand(final int duration, final int expandedHeight) {
        animator.animateHeight(duration, expandedHeight);
    }

    public void bounce(final int repeatCount) {
        animator.bounce(repeatCount);
    }

    /**
     * Replacing the animator drops the default BounceAnimator, including its enabled flag.
     */
    public void setAnimator(final BaseAnimator animator) {
        this.animator = animator;
    }

    public void setEnabled(final boolean enabled) {
        animator.setEnabled(enabled);
    }
}
