/*
 * Copies the generated FlowingGradient styleable array and its two attribute indices into
 * constants, for reading those attributes from a TypedArray.
 */
package onboarding.core;

import com.drarenor.traveller.main.R;

/**
 * The FlowingGradient styleable (res/values/onboarding.xml) and its attribute indices.
 */
public final class StyleableIds {
    public static final int[] flowingGradient = R.styleable.FlowingGradient;
    /**
     * An index into flowingGradient, valid only for a TypedArray obtained with that array.
     */
    public static final int flowingGradientBackground = R.styleable.FlowingGradient_flowingGradientBackground;
    public static final int flowingGradientDuration = R.styleable.FlowingGradient_flowingGradientDuration;
}
