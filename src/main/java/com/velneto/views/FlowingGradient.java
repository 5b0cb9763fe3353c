/*
 * Custom view whose background is an animation drawable that cross-fades between frames. Both
 * constructors read the drawable and fade length from XML attributes, falling back to a default
 * gradient and 75 ms, then start the animation. No constructor takes only a Context, so the view
 * is always built with an attribute set.
 */
package com.velneto.views;

import onboarding.core.DrawableIds;
import onboarding.core.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * An implementation of an animated moving flowing gradient.
 * The animation drawable and fade duration are read from the view's XML attributes.
 */
public class FlowingGradient extends View {

    int backgroundResource;
    int fadeDuration;

    public FlowingGradient(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, StyleableIds.flowingGradient,
                0, 0);

        backgroundResource = styledAttributes.getResourceId(StyleableIds.flowingGradientBackground,
                DrawableIds.defaultGradient);
        fadeDuration = styledAttributes.getInt(StyleableIds.flowingGradientDuration,
                75);
        // Recycling returns the TypedArray to the shared pool. The values were copied into fields
        // first, so nothing reads the array afterwards.
        styledAttributes.recycle();

        animateBackground();
    }

    public FlowingGradient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, StyleableIds.flowingGradient,
                defStyle, 0);
        backgroundResource = styledAttributes.getResourceId(StyleableIds.flowingGradientBackground,
                DrawableIds.defaultGradient);
        fadeDuration = styledAttributes.getInt(StyleableIds.flowingGradientDuration, 75);
        styledAttributes.recycle();
        animateBackground();
    }

    private void animateBackground() {
        setBackgroundResource(backgroundResource);
        // The cast needs backgroundResource to inflate to an AnimationDrawable, such as an
        // animation-list. Any other drawable type throws ClassCastException here, during
        // construction.
        final AnimationDrawable animation = (AnimationDrawable) getBackground();
        animation.setEnterFadeDuration(fadeDuration);
        animation.setExitFadeDuration(fadeDuration);

        // start() is posted to the view's message queue rather than called directly, so it runs
        // later on the UI thread instead of inside the constructor.
        post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }
}
