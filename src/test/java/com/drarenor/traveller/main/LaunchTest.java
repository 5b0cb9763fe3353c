/*
 * Runs SplashScreen through its launch paths. These are the location permission request on a first
 * launch, the onboarding pages that follow a denial, the rationale popup when the system asks for
 * one, and a later launch that goes straight to HomeActivity. Each launch raises the session count
 * AppStorage keeps. Finishing onboarding sets a flag in the ON_BOARDING preferences. The
 * permission answer is delivered by calling onRequestPermissionsResult directly with the recorded
 * request.
 */
package com.drarenor.traveller.main;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String title(SplashScreen splash) {
        return ((TextView) splash.findViewById(R.id.onboardingTitle)).getText().toString();
    }

    /**
     * The splash must hand over to HomeActivity and finish itself, so it does not stay beneath
     * home.
     */
    private void assertOpensHome(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchAsksLocationWalksOnboardingThenLaterLaunchGoesHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The very first launch counts as session 1.
        assertEquals(1, AppStorage.getSessionCount(app));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(
                Arrays.asList(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)));
        // The onboarding stays hidden while the permission request is pending.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.onboardingPage).getVisibility());

        // Denied: onboarding goes on, page by page
        int denied = PackageManager.PERMISSION_DENIED;
        // Every answer is a denial, yet onboarding still starts at its first page.
        splash.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{denied, denied, denied});
        View next = splash.findViewById(R.id.onboardingNext);
        View finish = splash.findViewById(R.id.onboardingFinish);
        assertEquals("Time table", title(splash));
        // Finish stays hidden until the last page, where Next goes away and Finish reads Go.
        assertEquals(View.GONE, finish.getVisibility());
        next.performClick();
        assertEquals("Routes with fare", title(splash));
        next.performClick();
        assertEquals("Network map", title(splash));
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("Go", ((TextView) finish).getText().toString());
        // The flag is still unset before Finish is pressed.
        assertFalse(app.getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE)
                .getBoolean("IS_ONBOARDING_DONE", false));
        finish.performClick();
        assertTrue(app.getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE)
                .getBoolean("IS_ONBOARDING_DONE", false));
        assertOpensHome(splash);

        // Later launch with location granted: counted, nothing asked, straight home
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        SplashScreen later = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The count is kept between launches, so the second launch reads 2.
        assertEquals(2, AppStorage.getSessionCount(app));
        // With onboarding done and both permissions granted, the later launch requests nothing.
        assertNull(shadowOf(later).getLastRequestedPermission());
        assertOpensHome(later);
    }

    @Test
    public void rationaleAfterEarlierDenialAsksAgainOrGoesOn() {
        // The system now reports that a rationale is due, as after an earlier denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SweetAlertDialog popup = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission required", popup.getTitleText());
        // The popup comes before any request; confirming it is what sends the request with code 1.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        popup.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);

        // Closing the popup skips the request and shows onboarding
        SplashScreen closed = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SweetAlertDialog popup2 = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        popup2.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        // Idling runs the work queued by the cancel before the checks read the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(closed).getLastRequestedPermission());
        // Without a request, onboarding opens directly at its first page.
        assertEquals("Time table", title(closed));
    }
}
