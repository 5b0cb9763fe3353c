/*
 * Robolectric tests for HomeActivity's ads. The banner and house ad depend on the time since first
 * install, which installedMinutesAgo sets back. The interstitial depends on the session count and
 * the last display time that AppStorage keeps. None of them is shown once premium is bought.
 * returnFromRoutePlanner drives one trip to the route planner and back and returns the stored
 * interstitial time, where 0 means none has been shown.
 */
package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PremiumTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The application context in which AppStorage keeps the session count and the ad time.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        BillingClient.clearTestPurchases();
    }

    /** Six minutes after install: the banner slot holds the MAX banner and the house ad, whose premium offer buys premium. */
    @Test
    public void bannerAndHouseAd() {
        // Six minutes is past the first five minutes, during which the other test expects no
        // banner.
        installedMinutesAgo(6);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle();
        controller.pause().resume(); // the product is known now, so the offer can sell it
        idle();
        ViewGroup slot = home.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The MAX banner is expected as the slot's last child.
        assertTrue(slot.getChildAt(slot.getChildCount() - 1) instanceof MaxAdView);
        ViewGroup house = home.findViewById(R.id.eltaria_bannerFocusView);
        assertEquals(View.VISIBLE, house.getVisibility());
        // The premium offer button is the house ad's first child.
        Button offer = (Button) house.getChildAt(0);
        assertEquals("Go premium", offer.getText().toString());

        BillingClient.addTestPurchase(PremiumTest.SKU);
        offer.performClick();
        idle();
        assertTrue(PremiumTest.premiumFlag(home));
        // After the purchase the whole banner slot is hidden.
        assertEquals(View.GONE, slot.getVisibility());
    }

    /** Four minutes after install: no banner and no house ad. */
    @Test
    public void noBannerInTheFirstFiveMinutes() {
        installedMinutesAgo(4);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.adViewContainer).getVisibility());
        // At four minutes the house ad container has no children at all.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.eltaria_bannerFocusView)).getChildCount());
    }

    /** Back from the route planner: no interstitial before 10 launches, then one, then none again that day. */
    @Test
    public void interstitialAfterTenLaunchesOncePerDay() throws Exception {
        // Nine sessions: returning from the planner must leave the stored time at 0.
        for (int i = 0; i < 9; i++) {
            AppStorage.incrementSessionCount(app);
        }
        ActivityController<HomeActivity> ninth = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(0L, returnFromRoutePlanner(ninth));

        AppStorage.incrementSessionCount(app);
        ActivityController<HomeActivity> tenth = Robolectric.buildActivity(HomeActivity.class).setup();
        // After the tenth session an interstitial is shown, and its time must fall within the last
        // minute.
        long shown = returnFromRoutePlanner(tenth);
        assertTrue(shown > System.currentTimeMillis() - 60000);
        // The 5 ms pause means a second display would store a different time, so an equal value
        // proves no second interstitial was shown.
        Thread.sleep(5);
        assertEquals(shown, returnFromRoutePlanner(tenth));
    }

    /** A premium user never gets the interstitial. */
    @Test
    public void noInterstitialForPremium() {
        // Twelve sessions is above the ten needed, so only premium can stop the interstitial here.
        for (int i = 0; i < 12; i++) {
            AppStorage.incrementSessionCount(app);
        }
        BillingClient.addTestPurchase(PremiumTest.SKU);
        assertEquals(0L, returnFromRoutePlanner(Robolectric.buildActivity(HomeActivity.class).setup()));
    }

    /** Opens the route planner from the menu and comes back; answers the last interstitial's time. */
    private static long returnFromRoutePlanner(ActivityController<HomeActivity> controller) {
        HomeActivity home = controller.get();
        idle();
        shadowOf(home).clickMenuItem(R.id.routePlannerButton);
        // The planner is started for a result, so its intent is read from the for-result record.
        Intent planner = shadowOf(home).getNextStartedActivityForResult().intent;
        // Leaves for the planner, delivers RESULT_OK to onActivityResult, then comes back, so any
        // ad logic tied to the return or to resume runs.
        controller.pause().stop();
        shadowOf(home).receiveResult(planner, Activity.RESULT_OK, null);
        controller.restart().resume();
        idle();
        return AppStorage.getAdDisplayTime(home);
    }

    private void installedMinutesAgo(int minutes) {
        // The L suffix makes the product a long: 6 minutes gives 360000 ms before now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - minutes * 60000L;
    }
}
