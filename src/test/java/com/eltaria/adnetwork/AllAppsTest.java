/*
 * Robolectric tests of the app list in AllAppsActivity. open builds the activity from the LOCAL
 * and DEVELOPER_NAME extras. rows lays the RecyclerView out by hand and reads each row's title and
 * developer text. In local mode, the developer name picks one of the bundled lists. Otherwise, or
 * when local mode has no developer name, the list comes from TransitServer, and awaitRows waits
 * for it by running the main looper.
 */
package com.eltaria.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.allapps.AllAppsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {
    private static AllAppsActivity open(String developer, boolean local) {
        Intent intent = new Intent().putExtra("LOCAL", local);
        if (developer != null) {
            intent.putExtra("DEVELOPER_NAME", developer);
        }
        // setup drives the activity through create, start and resume, so the list is filled, or
        // its load has started, when this returns.
        return Robolectric.buildActivity(AllAppsActivity.class, intent).setup().get();
    }

    /** Lays the list out and reads each row's title and developer line. */
    private static List<String> rows(AllAppsActivity activity) {
        RecyclerView list = activity.findViewById(ViewIds.appsList);
        // A RecyclerView creates row views only during layout, so it is measured and laid out at
        // 480 by 1600, and only rows that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(ViewIds.appTitle)).getText() + " / "
                    + ((TextView) row.findViewById(ViewIds.appDeveloper)).getText());
        }
        return rows;
    }

    /** Waits (at most 10 s) for the list to fill from the server. */
    private static List<String> awaitRows(AllAppsActivity activity) throws InterruptedException {
        // 200 tries of 50 ms make the 10 s limit. Idling the main looper runs posted results so
        // that apps can fill. After the limit, the rows are read anyway.
        for (int i = 0; i < 200 && activity.apps.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return rows(activity);
    }

    @Test
    public void bundledListShowsAppsAndTapOpensTheStorePage() {
        AllAppsActivity activity = open("NavWonders", true);
        // The developer name from the intent becomes the action bar title.
        assertEquals("NavWonders", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Tram Times / Departure boards for your stop",
                "Metro Maps / Carry the network map with you",
                "Trip Blog / Tips for travelling by public transport"), rows(activity));

        RecyclerView list = activity.findViewById(ViewIds.appsList);
        // Tapping the first row, Tram Times, opens the Play Store page for org.example.tramtimes.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.example.tramtimes",
                next.getDataString());

        // Any other developer name takes the second bundled list.
        assertEquals(Arrays.asList("Bike Finder / Find a free city bike",
                "Parking Spots / Find a parking place in town"), rows(open("SmartWays", true)));
    }

    @Test
    public void remoteListAndFallbackFromAFailedLocalRead() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave the port taken.
        TransitServer server = TransitServer.start(TransitServer.PORT);
        try {
            List<String> served = Arrays.asList("Tram Times / Departure boards for your stop",
                    "Bike Finder / Find a free city bike");
            // The served list matches neither bundled list, which shows that these rows came from
            // the server.
            assertEquals(served, awaitRows(open("SmartWays", false)));
            // Local mode without a developer name cannot pick an asset and asks the server instead.
            assertEquals(served, awaitRows(open(null, true)));
        } finally {
            server.stop();
        }
    }
}
