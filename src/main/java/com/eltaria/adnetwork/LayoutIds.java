/*
 * Gives the ad network's all-apps screen and its list item this app's layout resources.
 */
package com.eltaria.adnetwork;

import com.drarenor.traveller.main.R;

/**
 * The ad network's layouts.
 */
public final class LayoutIds {
    public static final int activityAllApps = R.layout.adnetwork_activity_all_apps;
    public static final int itemApp = R.layout.adnetwork_item_app;
}
