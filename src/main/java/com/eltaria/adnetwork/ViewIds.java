package com.eltaria.adnetwork;

import com.drarenor.traveller.main.R;

/**
 * The ad network's view ids; bannerFocusView is the banner slot the house ad fills.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int appsList = R.id.appsList;
    public static final int appIcon = R.id.appIcon;
    public static final int appTitle = R.id.appTitle;
    public static final int appDeveloper = R.id.appDeveloper;
    public static final int appSubtitle = R.id.appSubtitle;
    public static final int appRating = R.id.appRating;
    public static final int appActionButton = R.id.appActionButton;
    /**
     * Only this id carries the eltaria_ prefix; the others are plain names that other layouts may
     * use too.
     */
    public static final int bannerFocusView = R.id.eltaria_bannerFocusView;
}
