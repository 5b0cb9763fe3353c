package com.drarenor.traveller.main;

/**
 * Attribute ids of the styleable used by the custom views.
 */
public final class ViewStyleables {
    /**
     * Positions in this array are the indices used to read the styled attribute values.
     */
    public static final int[] ATTRIBUTE_IDS = {
            R.attr.arrow_color,
            R.attr.arrow_width,
            R.attr.background_gradient_end,
            R.attr.background_gradient_start,
            R.attr.text
    };
}
