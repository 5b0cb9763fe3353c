/*
 * Launch screen that gates entry to the app on a location permission request and a one-time
 * onboarding carousel. onCreate bumps a session counter, then either asks for permissions or
 * routes straight on. The request goes through a rationale dialog when the system says one is due.
 * A permission result with request code 1, granted or not, and a declined rationale both lead to
 * routeToNextScreen. Routing reads a boolean from the ON_BOARDING preferences: if it is unset,
 * three onboarding pages are shown; otherwise HomeActivity opens and this screen finishes.
 * Pressing the finish button stores the flag, so later launches skip the carousel.
 */
package com.drarenor.traveller.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import onboarding.core.OnboardingActivity;
import onboarding.core.OnboardingPage;

public class SplashScreen extends OnboardingActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * All three are requested together in one call, but only the two location permissions are
     * checked in onCreate and when choosing whether to show the rationale.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set to this in onCreate and cast back to Activity in showPermissionRationale, to check
     * isFinishing before the dialog is shown.
     */
    private Context activity;

    /**
     * Builds one carousel page with the shared colour scheme. Text sizes go through toPixels, with
     * 8 for titles and 6 for descriptions.
     */
    private OnboardingPage createOnboardingPage(
            String title, String description, int imageResId) {

        OnboardingPage page = new OnboardingPage(title, description, imageResId);
        page.setBackgroundColor(R.color.black_transparent_image);
        page.setTitleColor(R.color.white);
        page.setDescriptionColor(R.color.grey_200);
        page.setTitleTextSize(toPixels(8, this));
        page.setDescriptionTextSize(toPixels(6, this));
        return page;
    }

    /**
     * Pages appear in the order added: timetable, routes, network map. The finish button, button
     * style and page list are configured on the base OnboardingActivity, and the finish button
     * later triggers onFinishButtonPressed.
     */
    private void showOnboardingPages() {
        List<OnboardingPage> onboardingPages = new ArrayList<>();
        onboardingPages.add(createOnboardingPage(
                "Time table",
                "Online across 1000+ cities, real-time across 100+ cities.",
                R.drawable.ic_schedules
        ));
        onboardingPages.add(createOnboardingPage(
                "Routes with fare",
                "Intermediate stops and local fare (available in limited locations).",
                R.drawable.ic_route
        ));
        onboardingPages.add(createOnboardingPage(
                "Network map",
                "Download public network maps and carry with you.",
                R.drawable.ic_map
        ));
        setFinishButtonTitle(getString(R.string.go));
        setDarkButtonsLayout(true);
        prepareButtons();
        setPages(onboardingPages);
    }

    /**
     * Defaults to false when the key was never written, so a fresh install always sees the
     * carousel.
     */
    private boolean isOnboardingDone() {
        SharedPreferences pref = getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE);
        return pref.getBoolean("IS_ONBOARDING_DONE", false);
    }

    /**
     * finish() removes the splash from the back stack, so pressing back in HomeActivity does not
     * return here.
     */
    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Single exit point from the permission stage. It is reached after a permission result, after
     * the rationale is declined, or directly when location permission is already held.
     */
    private void routeToNextScreen() {
        if (!isOnboardingDone()) {
            showOnboardingPages();
        } else {
            openHome();
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true when the user has denied a permission before
     * without opting out of further prompts, so the explanation dialog comes first in that case.
     * Otherwise the system prompt opens at once with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private void requestLocationPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // explain the user
            showPermissionRationale();
        } else {
            // no explanation required
            ActivityCompat.requestPermissions(this, locationPermissions,
                    1);
        }
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so a
     * later isOnboardingDone in the same process sees the new value.
     */
    private void setOnboardingDone(boolean isDone) {
        SharedPreferences pref = getSharedPreferences("ON_BOARDING", Context.MODE_PRIVATE);
        pref.edit().putBoolean("IS_ONBOARDING_DONE", isDone).apply();
    }

    /**
     * Confirm dismisses the dialog and re-requests the permissions. Cancel dismisses it and routes
     * on without them.
     */
    private void showPermissionRationale() {
        SweetAlertDialog sweetAlert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlert.setTitleText(getString(R.string.permission_required));
        sweetAlert.setContentText(getString(R.string.permission_location_storage));
        sweetAlert.setConfirmText(getString(R.string.ok));
        sweetAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                ActivityCompat.requestPermissions(SplashScreen.this, locationPermissions,
                        1);
            }
        });
        sweetAlert.setCancelText(getString(R.string.close));
        sweetAlert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();

                // dont bother asking user for permission again, let's go
                routeToNextScreen();
            }
        });
        // Not cancelable, so back or an outside tap cannot close the dialog; one of the two
        // buttons must be chosen, and each leads the flow onward.
        sweetAlert.setCancelable(false);
        // Showing a dialog on a finishing activity fails because its window is going away, so the
        // dialog is skipped in that case.
        if (!((Activity) activity).isFinishing()) {
            sweetAlert.show();
        }
    }

    /**
     * Stores the flag before leaving, so the next launch skips the carousel and goes to
     * HomeActivity.
     */
    @Override
    public void onFinishButtonPressed() {
        // Finished button pressed
        setOnboardingDone(true);
        openHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Runs on every onCreate, including when the activity is recreated, before any permission
        // check.
        AppStorage.incrementSessionCount(this);

        String appLang = Locale.getDefault().getLanguage();

        // Check if the location permissions have been granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Requests only when neither fine nor coarse location is granted. Holding either one
            // skips straight to routing.
            requestLocationPermissions();
        } else {
            routeToNextScreen();
        }
    }

    /**
     * Request code 1 routes on whether or not anything was granted; grantResults is not inspected,
     * so a denial still continues into the app. Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                routeToNextScreen();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
