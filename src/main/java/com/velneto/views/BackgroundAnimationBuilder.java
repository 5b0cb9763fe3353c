package com.velneto.views;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BackgroundAnimationBuilder {
    LinearLayout linearLayout;
    RelativeLayout relativeLayout;
    ImageView imageView;
    int backgroundResource;
    AnimationDrawable animation;
    /**
     * The fade duration is in milliseconds and is applied to both entering and exiting frames.
     */
    int duration = 4000;

    /**
     * Assigns the layout to be used to render the animated background
     *
     * @param relativeLayout the layout to be used
     * @return this builder
     */
    public BackgroundAnimationBuilder setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
        return this;
    }

    /**
     * The background to be used to render the animation onto.
     *
     * @param backgroundResource The animation drawable resource
     * @return This Builder
     */
    public BackgroundAnimationBuilder setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
        return this;
    }

    /**
     * The duration in milliseconds of the fade to be applied to the animation
     * This defaults to 4000 unless a duration is passed via this function.
     *
     * @param duration The duration of each fade for the animation
     * @return This Builder
     */
    public BackgroundAnimationBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Starts the animation process. If all mandatory arguments are supplied to
     * the Builder this will render the animated background.
     *
     * @return This Builder
     */
    public BackgroundAnimationBuilder start() {
        // Only the first non-null target gets the background. The checks run in order: linear
        // layout, relative layout, then image view.
        if (linearLayout != null)
            linearLayout.setBackgroundResource(backgroundResource);
        else if (relativeLayout != null)
            relativeLayout.setBackgroundResource(backgroundResource);
        else if (imageView != null)
            imageView.setBackgroundResource(backgroundResource);

        // The drawable is read back from the same target. It must be an animation-list drawable,
        // or the cast throws.
        if (linearLayout != null)
            animation = (AnimationDrawable) linearLayout.getBackground();
        else if (relativeLayout != null)
            animation = (AnimationDrawable) relativeLayout.getBackground();
        else if (imageView != null)
            animation = (AnimationDrawable) imageView.getBackground();

        // A target must be set before start. With none set, animation is still null here and this
        // call throws.
        animation.setEnterFadeDuration(duration);
        animation.setExitFadeDuration(duration);
        animation.start();
        return this;
    }
}
