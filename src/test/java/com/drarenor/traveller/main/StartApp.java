/*
 * Runs a first launch under Robolectric against a local TransitServer. Location and storage
 * permissions are granted, the splash onboarding is clicked through, and the intent it starts is
 * used to build the home activity. That activity is then fed a GPS fix and given time for answers
 * to arrive. Each screen's visible texts go to standard output and its rendering is saved as a PNG
 * under target/screens. The server is stopped in finally, even when a step throws.
 */
package com.drarenor.traveller.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import transitserver.TransitServer;

/**
 * Starts the app the way a user does, with Robolectric as its host (README: "Start the app"): a first
 * launch with location granted, the onboarding walked to its finish button, then home on a position
 * among the stand-in server's stops. Each screen's texts are printed and its screenshot saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TransitServer server = TransitServer.start(TransitServer.PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the splash is built, so the app starts with the permissions already
            // held.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            View next = splash.findViewById(R.id.onboardingNext);
            View finish = splash.findViewById(R.id.onboardingFinish);
            // The loop stops once the next button is no longer visible, which takes screenshots
            // numbered onboarding-1, onboarding-2 and so on. If that button is never visible, only
            // onboarding-last is saved.
            for (int page = 1; next.getVisibility() == View.VISIBLE; page++) {
                show("onboarding-" + page, splash);
                next.performClick();
                settle(200);
            }
            show("onboarding-last", splash);
            finish.performClick();
            // This is the intent the finish button started; home is built from it, so it gets the
            // same extras.
            Intent home = shadowOf(splash).getNextStartedActivity();

            Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.2001);
            fix.setLongitude(11.6001);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // The fix is timestamped now with 5 m accuracy and is delivered only after home is set
            // up.
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            // Four seconds of settling gives about 80 looper passes at the 50 ms step.
            settle(4000);
            show("home", homeActivity);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for a while, so that network answers posted to it arrive. */
    private static void settle(long millis) throws InterruptedException {
        // The deadline uses wall-clock time, so the looper is idled about millis/50 times, for
        // example 4 times for 200 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        // The bitmap is the decor view's laid-out size; Bitmap.createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the files land under the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so each text prints on one indented line, in depth-first
            // view order.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
