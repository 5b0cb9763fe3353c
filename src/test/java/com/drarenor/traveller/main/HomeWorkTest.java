/*
 * Tests the home and work buttons of HomeActivity against a local TransitServer, started on its
 * fixed port and stopped after the test. While no place of a button's type is stored, the button
 * opens an address dialog. Done saves the dialog's text, or a picked suggestion, as a place typed
 * HOME or WORK. Once both are stored, the same buttons start the route planner from the device
 * position to the saved place. The recorded analytics events confirm which dialogs were started
 * and which were completed.
 */
package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PlaceSearchTest.events;
import static com.drarenor.traveller.main.PlaceSearchTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.*;

import com.drarenor.traveller.main.saved.*;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import analytics.client.core.EventTracker;
import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkTest {
    private TransitServer server;

    @After
    public void tearDown() {
        // Stops the server after the test even when it fails, so the port is free for the next
        // test that starts one.
        server.stop();
    }

    @Test
    public void buttonsSetHomeAndWorkThenPlanRoutesToThem() throws Exception {
        server = TransitServer.start(TransitServer.PORT);
        HomeActivity.dataStore = null;
        EventTracker.getInstance().events.clear();
        // Fine location is granted so the activity receives the simulated fix below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(300);
        // Before any address is known, Done saves nothing.
        home.findViewById(R.id.homeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.doneButton).performClick();
        assertFalse(dialog.isShowing());
        // The dialog closed, yet nothing was stored.
        assertTrue(AppStorage.loadSavedObjects(home, new Gson()).isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2001);
        fix.setLongitude(11.6001);
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The fix lies near Central Station, whose name and address become the current address the
        // dialogs offer.
        settle(1500);

        // Home: the dialog offers the current address (the nearest stop's); a suggestion replaces it and is saved.
        home.findViewById(R.id.homeButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set home address", ((TextView) dialog.findViewById(R.id.dialogName)).getText().toString());
        AutoCompleteTextView input = dialog.findViewById(R.id.homeLocationTextView);
        // The offered text holds the name and the address on separate lines.
        assertEquals("Central Station\nElmstead", input.getText().toString());
        assertEquals("City Museum", PlaceSearchTest.pick(input, "museum", 0).getDisplayTitle());
        assertEquals("City Museum", input.getText().toString());
        dialog.findViewById(R.id.doneButton).performClick();
        assertFalse(dialog.isShowing());
        // Work: Done keeps the current address.
        home.findViewById(R.id.workButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set work address", ((TextView) dialog.findViewById(R.id.dialogName)).getText().toString());
        dialog.findViewById(R.id.doneButton).performClick();

        SavedObjectList stored = AppStorage.loadSavedObjects(home, new Gson());
        assertEquals(2, stored.size());
        SavedPlace savedHome = stored.get(0).getPlace();
        assertEquals(PlaceType.HOME, savedHome.getPlaceType());
        assertEquals("City Museum", savedHome.getName());
        // The stored coordinate comes from the picked suggestion, not from the device fix.
        assertEquals(48.2045, savedHome.getGeoCoordinate().latitude, 1e-9);
        SavedPlace savedWork = stored.get(1).getPlace();
        assertEquals(PlaceType.WORK, savedWork.getPlaceType());
        assertEquals("Central Station", savedWork.getName());
        // The two-line text is split back into a name and an address when saved.
        assertEquals("Elmstead", savedWork.getAddress());

        // Now both buttons plan a route from the device position to the saved place.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.homeButton).performClick();
        Intent toHome = shadowOf(home).getNextStartedActivity();
        assertEquals("City Museum", toHome.getStringExtra("destinationPlaceName"));
        assertEquals("48.2045", toHome.getStringExtra("destinationPlaceLat"));
        // Coordinates travel as strings, and the start is the device position rather than a saved
        // place.
        assertEquals("Your location", toHome.getStringExtra("startPlaceName"));
        home.findViewById(R.id.workButton).performClick();
        Intent toWork = shadowOf(home).getNextStartedActivity();
        assertEquals("Central Station", toWork.getStringExtra("destinationPlaceName"));
        assertEquals("Elmstead", toWork.getStringExtra("destinationAddress"));
        String h = "{\"PlaceType\":\"HOME\"}", w = "{\"PlaceType\":\"WORK\"}";
        // Home starts twice because the first dialog closed without an address, which logs no
        // completion.
        assertEquals(List.of("OnSetHomeStarted" + h, "OnSetHomeStarted" + h, "OnSetHomeCompleted" + h,
                "OnSetHomeStarted" + w, "OnSetHomeCompleted" + w, "OnStartRoutePlanner", "OnStartRoutePlanner"), events());
    }
}
