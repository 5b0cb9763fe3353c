/*
 * Two named int constants with fixed values; the final class has no methods.
 */
package app.resourceids;

public final class DimenIds {
    public static final int amazonStyle = 2131952361;
    public static final int googleStyle = 2131952362;
}
