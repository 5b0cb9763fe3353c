package onboarding.core;

import com.drarenor.traveller.main.R;

/**
 * Drawables read by com.velneto.views.FlowingGradient.
 */
public final class DrawableIds {
    /**
     * An animation-list of gradient frames.
     */
    public static final int defaultGradient = R.drawable.onboarding_gradient;
}
