/*
 * Defines the drawer menu entries, each pairing a title string resource, a subtitle text and an
 * icon drawable resource.
 */
package com.drarenor.traveller.main;

public enum DrawerItem {
    MENU_GO_PREMIUM(R.string.go_premium, "No Ads",
            R.drawable.eltaria_premium),
    MENU_TRANSIT_MAPS(R.string.download_maps, "Transit maps around the world",
            R.drawable.transit_map_icon),
    MENU_DIRECTIONS(R.string.menu_directions, "Directions",
            R.drawable.dir),
    MENU_CLEAR_HISTORY(R.string.clear_history, "Clear History",
            R.drawable.delete_history),
    MENU_ABOUT(R.string.about, "Get to know about us",
            R.drawable.about_icon);

    int mTitle;
    int mIcon;
    String mSubtitle;

    /**
     * Arguments come as title, subtitle, icon, unlike the field order. The ids must be valid
     * string and drawable resources, because DrawerAdapter passes them straight to setText and
     * setImageResource.
     */
    DrawerItem(int title, String subtitle, int icon) {
        this.mTitle = title;
        this.mIcon = icon;
        this.mSubtitle = subtitle;
    }
}
