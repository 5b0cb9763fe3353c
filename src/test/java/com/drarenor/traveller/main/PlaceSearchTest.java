/*
 * Robolectric tests of the home screen's place search, run against a local TransitServer that
 * answers place lookups. One test opens the search dialog from the menu and checks its clear
 * button. It then picks a suggestion and follows it into the saved history and into the start
 * coordinates the route planner receives. The other test cuts the network and expects an alert
 * dialog instead. Both tests use the static helpers: settle pumps the main looper so answers
 * posted from other threads arrive, pick builds on settle, and events flattens the tracker's log
 * for a list comparison.
 */
package com.drarenor.traveller.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.net.*;
import android.os.*;
import android.widget.*;

import com.drarenor.traveller.main.places.Place;
import com.drarenor.traveller.main.saved.SavedPlace;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import analytics.client.core.EventTracker;
import cn.pedant.SweetAlert.SweetAlertDialog;
import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
    /**
     * Started for each test on the fixed TransitServer.PORT and stopped after it, so the port is
     * free again for the next test.
     */
    private TransitServer server;

    @Before
    public void setUp() throws Exception {
        server = TransitServer.start(TransitServer.PORT);
        // dataStore is static and outlives an activity, so it is cleared to keep an earlier test's
        // history from carrying over.
        HomeActivity.dataStore = null;
        // The tracker is a shared instance whose event list would otherwise keep earlier tests'
        // events and break the exact list comparisons.
        EventTracker.getInstance().events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chosenPlaceMovesTheMapAndGoesIntoHistory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the work the activity posted while starting up run before the menu is used.
        settle(300);
        shadowOf(home).clickMenuItem(R.id.searchButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AutoCompleteTextView searchKey = dialog.findViewById(R.id.searchKey);
        // The clear button empties the field, and closes the dialog once it is empty.
        searchKey.setText("xyz");
        dialog.findViewById(R.id.clearButton).performClick();
        assertEquals("", searchKey.getText().toString());
        assertTrue(dialog.isShowing());
        // The field is already empty now, so this second click closes the dialog instead of
        // clearing.
        dialog.findViewById(R.id.clearButton).performClick();
        assertFalse(dialog.isShowing());

        shadowOf(home).clickMenuItem(R.id.searchButton);
        dialog = ShadowDialog.getLatestDialog();
        searchKey = dialog.findViewById(R.id.searchKey);
        // Index 0 is the first suggestion the server returns for this text; the count check below
        // shows there are two.
        Place chosen = pick(searchKey, "library", 0);
        assertEquals(2, searchKey.getAdapter().getCount());
        assertTrue(chosen.getDisplayTitle().endsWith("Library"));
        // The pick's effects reach the main looper as posted work, so they are run before the
        // dialog and the history are checked.
        settle(300);

        assertFalse(dialog.isShowing());
        // Only one place has been chosen, so the history's first entry must be it.
        SavedPlace saved = HomeActivity.dataStore.get(0).getPlace();
        assertEquals(chosen.getDisplayTitle(), saved.getName());
        assertEquals(chosen.getFormattedVicinity(), saved.getAddress());
        // With no device position the route planner starts from the map's centre: the chosen place.
        home.findViewById(R.id.centerMarkerGetDirection).performClick();
        Intent planner = shadowOf(home).getNextStartedActivity();
        // The planner gets its start as string extras, so the chosen coordinates are compared in
        // their String.valueOf form.
        assertEquals(String.valueOf(chosen.getLatLng().latitude), planner.getStringExtra("startPlaceLat"));
        assertEquals(String.valueOf(chosen.getLatLng().longitude), planner.getStringExtra("startPlaceLng"));
        // Each opening of the search dialog logs one OnSearchButton, and these events show as bare
        // names, so none of them carry properties.
        assertEquals(List.of("OnSearchButton", "OnSearchButton", "OnStartRoutePlanner"), events());
    }

    @Test
    public void withoutNetworkSearchAndSetPlaceShowTheNoInternetDialog() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(300);
        // A null active network makes the shadowed connectivity manager report no connection.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.searchButton);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Dismissing the first alert means the isShowing check below can only pass for a second,
        // newly shown alert.
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.homeButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The home button's alert adds no event, so only the search button's event is logged.
        assertEquals(List.of("OnSearchButton"), events());
    }

    /** Types text, waits for the place server's suggestions and taps row index of the drop-down. */
    static Place pick(AutoCompleteTextView input, String text, int index) throws Exception {
        input.setText(text);
        // Waits while the adapter is empty, at most 200 rounds of at least 50 ms each, about ten
        // seconds in all.
        for (int i = 0; i < 200 && input.getAdapter().getCount() == 0; i++) settle(50);
        // The row is read before the tap, so the caller gets the place that was tapped.
        Place place = (Place) input.getAdapter().getItem(index);
        input.showDropDown();
        settle(100);
        ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).performItemClick(index);
        return place;
    }

    /** The analytics events so far, each as its name followed by its properties, if any. */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (EventTracker.Event event : EventTracker.getInstance().events) {
            // Properties are appended in their string form, so an event with none shows as its
            // bare name, such as OnSearchButton.
            names.add(event.name + (event.properties != null ? event.properties : ""));
        }
        return names;
    }

    /** Runs the main looper for a while, so that answers posted to it arrive. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles the looper at least once even for a zero wait, then keeps idling
        // every 20 ms so that work posted meanwhile by background threads also runs.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
