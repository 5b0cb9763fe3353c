/*
 * Holds two integer resource identifiers as public constants.
 */
package com.evlevan;

public final class ResourceIds {
    public static final int primary = 2131886428;
    public static final int secondary = 2131886486;
}
