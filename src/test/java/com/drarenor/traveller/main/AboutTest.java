/*
 * Robolectric tests for the About dialog, opened from the last drawer item of HomeActivity. They
 * check its texts, its privacy and store links, and when its premium button is shown. Test
 * purchases and the tracked events live in static state, and both are cleared before each test so
 * results don't depend on test order. openAbout opens the drawer, checks that its last row is
 * About, clicks it and returns the newest dialog.
 */
package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PremiumTest.idle;
import static com.drarenor.traveller.main.PremiumTest.openDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import analytics.client.core.EventTracker;
import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void reset() {
        BillingClient.clearTestPurchases();
        EventTracker.getInstance().events.clear();
    }

    /** Drawer "About": app and developer, the privacy page, the store listing, and a premium button that starts the purchase. */
    @Test
    public void aboutFromDrawer() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle();
        controller.pause().resume(); // the product is known now
        Dialog about = openAbout(home);
        assertEquals("Traveller", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("by ExampleDeveloper", ((TextView) about.findViewById(R.id.about_developer)).getText().toString());
        about.findViewById(R.id.about_privacy).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(home.getString(R.string.privacy_policy_url), privacy.getDataString());
        about.findViewById(R.id.about_store).performClick();
        // Only checks that the store URI contains the package name, since which store is used
        // depends on the device setup.
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains(home.getPackageName()));

        // After the premium click the dialog is closed and the last tracked event is IAP_Started.
        about.findViewById(R.id.about_premium).performClick();
        idle();
        assertFalse(about.isShowing());
        assertEquals("IAP_Started", EventTracker.getInstance().events.get(EventTracker.getInstance().events.size() - 1).name);
    }

    /** No premium button while the product is unknown, nor once premium is bought. */
    @Test
    public void premiumButtonRules() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Opened before the product is loaded, so the button is expected to be GONE.
        assertEquals(View.GONE, openAbout(home).findViewById(R.id.about_premium).getVisibility());

        idle();
        controller.pause().resume();
        // The purchase is registered before the go-pro flow is confirmed, and afterwards the
        // premium button is expected to be hidden again.
        BillingClient.addTestPurchase(PremiumTest.SKU);
        home.findViewById(R.id.goProButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertEquals(View.GONE, openAbout(home).findViewById(R.id.about_premium).getVisibility());
    }

    private static Dialog openAbout(HomeActivity home) {
        ListView drawer = openDrawer(home);
        // The assertion fails at once if About stops being the last drawer row.
        int last = drawer.getCount() - 1;
        assertEquals(DrawerItem.MENU_ABOUT, drawer.getItemAtPosition(last));
        // performItemClick fires the drawer's item-click listener for that position, with no row
        // view.
        drawer.performItemClick(null, last, 0);
        // The dialog that the click opened is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }
}
