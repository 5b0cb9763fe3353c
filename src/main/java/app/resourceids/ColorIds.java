/*
 * Two named int constants with fixed values; the final class has no state or behavior.
 */
package app.resourceids;

public final class ColorIds {
    public static final int amazon = 2131231019;
    public static final int google = 2131231215;
}
