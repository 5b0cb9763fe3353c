/*
 * A single named int constant with a fixed value; no methods or state.
 */
package app.resourceids;

public final class LayoutIds {
    public static final int mainLayout = 2130968777;
}
