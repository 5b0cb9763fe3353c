package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PlaceSearchTest.events;
import static com.drarenor.traveller.main.PlaceSearchTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.drarenor.traveller.main.places.Place;
import com.drarenor.traveller.main.saved.PlaceType;
import com.drarenor.traveller.main.saved.SavedObjectList;
import com.drarenor.traveller.main.saved.SavedPlace;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import analytics.client.core.EventTracker;
import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeWorkTest.StreetGeocoder.class)
public class HomeWorkTest {
    /** The platform geocoder's answer for every position. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Elm Street, Elmstead");
            return List.of(address);
        }
    }

    private TransitServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TransitServer.start(TransitServer.PORT);
        HomeActivity.dataStore = null;
        EventTracker.getInstance().events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void buttonsSetHomeAndWorkThenPlanRoutesToThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2001);
        fix.setLongitude(11.6001);
        fix.setTime(System.currentTimeMillis());
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(fix);
        settle(1500);
        EventTracker.getInstance().events.clear();

        // Home: the dialog offers the current address; a suggestion replaces it and is saved.
        home.findViewById(R.id.homeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set home address", ((TextView) dialog.findViewById(R.id.dialogName)).getText().toString());
        AutoCompleteTextView input = dialog.findViewById(R.id.homeLocationTextView);
        assertEquals("12 Elm Street\nElmstead", input.getText().toString());
        Place museum = PlaceSearchTest.pick(input, "museum", 0);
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
        assertEquals(museum.getLatLng().latitude, savedHome.getGeoCoordinate().latitude, 1e-9);
        SavedPlace savedWork = stored.get(1).getPlace();
        assertEquals(PlaceType.WORK, savedWork.getPlaceType());
        assertEquals("12 Elm Street", savedWork.getName());
        assertEquals("Elmstead", savedWork.getAddress());

        // Now both buttons plan a route from the device position to the saved place.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.homeButton).performClick();
        Intent toHome = shadowOf(home).getNextStartedActivity();
        assertEquals("City Museum", toHome.getStringExtra("destinationPlaceName"));
        assertEquals("48.2045", toHome.getStringExtra("destinationPlaceLat"));
        assertEquals("Your location", toHome.getStringExtra("startPlaceName"));
        home.findViewById(R.id.workButton).performClick();
        Intent toWork = shadowOf(home).getNextStartedActivity();
        assertEquals("12 Elm Street", toWork.getStringExtra("destinationPlaceName"));
        assertEquals("Elmstead", toWork.getStringExtra("destinationAddress"));
        assertEquals(List.of("OnSetHomeStarted{\"PlaceType\":\"HOME\"}", "OnSetHomeCompleted{\"PlaceType\":\"HOME\"}",
                "OnSetHomeStarted{\"PlaceType\":\"WORK\"}", "OnSetHomeCompleted{\"PlaceType\":\"WORK\"}",
                "OnStartRoutePlanner", "OnStartRoutePlanner"), events());
    }

    @Test
    public void doneWithoutAnyAddressSavesNothing() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(300);
        home.findViewById(R.id.homeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.doneButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(HomeActivity.dataStore.isEmpty());
        assertTrue(AppStorage.loadSavedObjects(home, new Gson()).isEmpty());
        assertEquals(List.of("OnSetHomeStarted{\"PlaceType\":\"HOME\"}"), events());
    }
}
