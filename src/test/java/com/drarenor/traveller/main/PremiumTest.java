/*
 * Robolectric tests of the premium purchase on the home screen, driven through test purchases on
 * the Play BillingClient and on the Amazon PurchasingService. Each test builds HomeActivity and
 * idles the main looper so billing answers land. It then drives the premium dialog, or only starts
 * up, and checks the stored premium flag together with the go-premium button, the ad container and
 * the drawer list. Whether a step ends bought depends on a test purchase added before it; reset
 * empties both services before each test.
 */
package com.drarenor.traveller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * The product id, used both as the test purchase and as the preference key that premiumFlag
     * reads.
     */
    static final String SKU = "go_premium_city_transit";

    @Before
    public void reset() {
        // Emptied before each test so a purchase added in one test cannot count in the next.
        BillingClient.clearTestPurchases();
        PurchasingService.clearTestPurchases();
    }

    /** Play install: the premium dialog's "Get it" runs the flow; cancelled keeps ads, bought stores the flag and drops ads and the drawer's first item. */
    @Test
    public void buyPremiumThroughPlay() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Runs the billing setup work posted to the main looper before the lifecycle is cycled.
        idle();
        controller.pause().resume(); // the product details are cached by now
        View goPro = home.findViewById(R.id.goProButton);
        assertEquals(View.VISIBLE, goPro.getVisibility());
        // Before any purchase, the drawer's first row is the go-premium item.
        assertEquals(DrawerItem.MENU_GO_PREMIUM, openDrawer(home).getItemAtPosition(0));

        goPro.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Go Premium", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // No test purchase has been added yet, so the flow ends without a purchase: the flag stays
        // unset and the button and ads stay shown.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertFalse(premiumFlag(home));
        assertEquals(View.VISIBLE, goPro.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adViewContainer).getVisibility());

        // With the purchase in place, the same button and confirm now complete a purchase.
        BillingClient.addTestPurchase(SKU);
        goPro.performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertTrue(premiumFlag(home));
        assertEquals(View.GONE, goPro.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adViewContainer).getVisibility());
        ListView drawer = openDrawer(home);
        // The go-premium row is gone, leaving four rows with transit maps first.
        assertEquals(4, drawer.getCount());
        assertEquals(DrawerItem.MENU_TRANSIT_MAPS, drawer.getItemAtPosition(0));
    }

    /** Amazon install: the dialog buys through Amazon IAP (Play knows no purchase); a reinstall restores it. */
    @Test
    public void buyAndRestoreThroughAmazon() {
        Context app = RuntimeEnvironment.getApplication();
        // Records this installer package for the app, which makes it the Amazon install the test's
        // description names.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle();
        controller.pause().resume();
        // Only the Amazon service holds the purchase, since reset emptied the Play one, so the
        // flag can only be set through Amazon.
        PurchasingService.addTestPurchase(SKU);
        home.findViewById(R.id.goProButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertTrue(premiumFlag(home));
        assertEquals(View.GONE, home.findViewById(R.id.goProButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adViewContainer).getVisibility());

        app.getSharedPreferences("ELTARIA_BILLING", 0).edit().clear().commit(); // a reinstall forgets the flag
        // A new activity over the cleared preferences must find the purchase through Amazon again
        // at start.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertTrue(premiumFlag(again));
        assertEquals(View.GONE, again.findViewById(R.id.adViewContainer).getVisibility());
    }

    /** Play install: an earlier purchase is restored at start, with no ads. */
    @Test
    public void restoreThroughPlay() {
        // Added before the activity is built, so the purchase is already there when startup looks
        // for earlier purchases.
        BillingClient.addTestPurchase(SKU);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertTrue(premiumFlag(home));
        assertEquals(View.GONE, home.findViewById(R.id.goProButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adViewContainer).getVisibility());
    }

    static boolean premiumFlag(HomeActivity home) {
        // Mode 0 is MODE_PRIVATE; a missing key reads as false, so no recorded purchase means no
        // premium.
        return home.getSharedPreferences("ELTARIA_BILLING", 0).getBoolean(SKU, false);
    }

    static ListView openDrawer(HomeActivity home) {
        DrawerLayout drawerLayout = home.findViewById(R.id.drawerLayout);
        // Both calls pass false for animate so the drawer changes state at once; idling after each
        // lets posted work run before the list is read.
        drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
        drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        return home.findViewById(R.id.navList);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
