/*
 * Animates a view's layout height from a start pixel value to an end pixel value, changing the
 * layout parameters on every frame rather than scaling the drawing.
 */
package com.evlevan.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    /**
     * the view to animate
     */
    protected final View view;

    /**
     * original view height in pixels
     */
    protected final int startHeight;

    /**
     * view delta height in pixels (end - start)
     */
    protected float heightDelta;

    public HeightAnimation(final View v, final int startHeight, final int endHeight) {
        this.view = v;
        this.startHeight = startHeight;
        // The delta is stored once, so each frame needs only one multiply; a negative delta
        // shrinks the view.
        this.heightDelta = endHeight - startHeight;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        // Worked example: start 100 and end 200 at interpolatedTime 0.5 gives 100 + 100 × 0.5 =
        // 150 px, cast down to an int.
        view.getLayoutParams().height = (int) (startHeight + heightDelta * interpolatedTime);
        view.requestLayout();
    }

    /**
     * Returning true tells the animation framework that the view's bounds change during the
     * animation.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
