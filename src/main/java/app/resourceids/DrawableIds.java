/*
 * Three named int constants with fixed values, held in a final class without methods.
 */
package app.resourceids;

public final class DrawableIds {
    public static final int launcherForeground = 2131166073;
    public static final int googlePlay = 2131166433;
    public static final int amazon = 2131166435;
}
