/*
 * Four named int constants with fixed values; the final class has no methods, fields or behavior
 * beyond them.
 */
package app.resourceids;

public final class StringIds {
    public static final int storeNameString = 2131099698;
    public static final int storeLinkString = 2131099803;
    public static final int storeSearchString = 2131099806;
    public static final int storeBrowseString = 2131099939;
}
