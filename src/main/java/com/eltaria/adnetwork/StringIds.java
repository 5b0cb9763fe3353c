/*
 * Points each of the ad network's string names at this app's resources, so its API address, house
 * ad titles and descriptions, button label and developer name come from this app's strings.
 */
package com.eltaria.adnetwork;

import com.drarenor.traveller.main.R;

/**
 * The ad network's string resources.
 */
public final class StringIds {
    public static final int apiUrl = R.string.adnetwork_api_url;
    public static final int devAdTitle = R.string.adnetwork_dev_ad_title;
    public static final int devAdDescription = R.string.adnetwork_dev_ad_description;
    public static final int premiumAdTitle = R.string.adnetwork_premium_ad_title;
    public static final int premiumAdDescription = R.string.adnetwork_premium_ad_description;
    public static final int adButtonText = R.string.adnetwork_ad_button_text;
    public static final int developerName = R.string.adnetwork_developer_name;
}
