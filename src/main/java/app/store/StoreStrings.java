/*
 * Names the string resources behind the store's links and package names as int constants, so code
 * can pick a link format by its role and fill it with a package or name.
 */
package app.store;

import com.drarenor.traveller.main.R;

/**
 * String resources of the store links; each link format takes the package (or name) as %1$s.
 */
public final class StoreStrings {
    public static final int productPageLink = R.string.store_product_page_link;
    public static final int productWebLink = R.string.store_product_web_link;
    public static final int storePageLink = R.string.store_page_link;
    public static final int developerPageLink = R.string.store_developer_page_link;
    public static final int developerWebLink = R.string.store_developer_web_link;
    public static final int moreFromDeveloperLink = R.string.store_more_from_developer_link;
    public static final int searchPageLink = R.string.store_search_page_link;
    public static final int marketPackage = R.string.store_market_package;
    /**
     * marketAppLink, marketWebLink, appLink and fallbackLink reuse the resources of
     * productPageLink, productWebLink, storePageLink and productWebLink, so editing one of those
     * strings changes both names.
     */
    public static final int marketAppLink = R.string.store_product_page_link;
    public static final int marketWebLink = R.string.store_product_web_link;
    public static final int appPackage = R.string.store_app_package;
    public static final int appLink = R.string.store_page_link;
    public static final int appWebLink = R.string.store_app_web_link;
    public static final int fallbackLink = R.string.store_product_web_link;
}
