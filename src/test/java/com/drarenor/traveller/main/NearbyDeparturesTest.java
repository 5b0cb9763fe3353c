/*
 * Checks the nearby departures screen of HomeActivity against a local TransitServer. A location
 * fix or a reload fetches the stations around the map centre into the list and onto the map as
 * markers. A minute timer prunes departures that have passed, and a picked date or Leave now
 * fetches again from that time. Separate tests cover the dialogs for no network, no location and a
 * failed request, and the station dialog opened from a row or a marker. Fetches finish
 * asynchronously, so the tests poll with waitFor and compare station objects by identity to tell a
 * new fetch from the old one.
 */
package com.drarenor.traveller.main;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.drarenor.traveller.main.departures.StationListAdapter;
import com.drarenor.traveller.main.transit.Departure;
import com.drarenor.traveller.main.transit.StationInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyDeparturesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TransitServer server;
    private HomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and a new activity with both location permissions granted.
        server = TransitServer.start(TransitServer.PORT);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.lvExp);
    }

    @After
    public void tearDown() {
        // A test that stops the server itself sets the field to null, so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper so results posted
        // there are applied. It then fails if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Accuracy and both clocks are set, so the fix carries a current time and a small error.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private StationInfo station(int position) {
        ListAdapter adapter = list.getAdapter();
        // Returns null until the adapter exists and holds that position, so polling before a fetch
        // lands does not throw.
        return adapter == null || adapter.getCount() <= position ? null : (StationInfo) adapter.getItem(position);
    }

    private void waitForFirst(String name) throws InterruptedException {
        // Waits until the first row is the named station.
        waitFor(() -> station(0) != null && name.equals(station(0).name));
    }

    private ArrayList<View> markers(String title) {
        ArrayList<View> found = new ArrayList<>();
        // Markers are found by content description; findViewsWithText matches descriptions that
        // contain the title, ignoring case.
        home.mapFragment.getView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    private String dialogTitle() {
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // Opens the time picker sheet and returns it once drawn
    private View openTimePicker() {
        home.findViewById(R.id.timeSetupView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sheet is added as a view of its own to the window manager, so the last view it holds
        // is taken as the sheet.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void mapCentreFetchesStationsAsListAndMarkersRefreshedAndFetchedAgain() throws Exception {
        fix(48.2001, 11.6001);
        waitForFirst("Central Station");
        // Five stations come back, and each has exactly one marker.
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(1, markers(station(i).name).size());
        }
        // Central Station's row shows lines 1 and 2
        ViewGroup lines = list.getAdapter().getView(0, null, list).findViewById(R.id.depLineContainer);
        assertEquals(2, lines.getChildCount());

        // The minute refresh drops a departure that has passed
        StationInfo central = station(0);
        long now = System.currentTimeMillis();
        // A departure scheduled two minutes ago and expected one minute ago, placed first in
        // Central Station's list.
        Departure past = new Departure(new Date(now - 120000), new Date(now - 60000), "9", "Nowhere",
                Color.WHITE, Color.BLACK, null);
        central.departures.add(0, past);
        // Sixty seconds of looper time reaches the minute refresh, which removes the past entry
        // but keeps the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(central.departures.contains(past));
        assertTrue(central.departures.size() > 0);

        // The camera follows the next fix (a minute later) beyond 250 m and fetches there
        fix(48.2079, 11.6010);
        waitForFirst("University");
        StationInfo university = station(0);

        // Reload fetches again
        home.findViewById(R.id.reloadButton).performClick();
        // A reload builds new station objects, so identity rather than the name shows that the
        // fetch happened.
        waitFor(() -> station(0) != null && station(0) != university);
        assertEquals("University", station(0).name);

        // A chosen date fetches departures from then on
        Calendar tomorrowNoon = Calendar.getInstance();
        // Noon tomorrow in the default time zone is in the future whatever the current time is.
        tomorrowNoon.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowNoon.set(Calendar.HOUR_OF_DAY, 12);
        tomorrowNoon.set(Calendar.MINUTE, 0);
        tomorrowNoon.set(Calendar.SECOND, 0);
        tomorrowNoon.set(Calendar.MILLISECOND, 0);
        View sheet = openTimePicker();
        // The picker holds a DatePicker as its first child and a TimePicker as its second.
        ViewGroup picker = sheet.findViewById(R.id.date_time_sheet_picker);
        ((DatePicker) picker.getChildAt(0)).updateDate(tomorrowNoon.get(Calendar.YEAR),
                tomorrowNoon.get(Calendar.MONTH), tomorrowNoon.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.getChildAt(1)).setHour(12);
        ((TimePicker) picker.getChildAt(1)).setMinute(0);
        StationInfo beforeDate = station(0);
        sheet.findViewById(R.id.date_time_sheet_ok).performClick();
        waitFor(() -> station(0) != null && station(0) != beforeDate);
        // The first departure falls at or after noon and within the following hour.
        Date first = station(0).departures.get(0).scheduledTime;
        assertFalse(first.before(tomorrowNoon.getTime()));
        assertTrue(first.getTime() < tomorrowNoon.getTimeInMillis() + 3600000L);
        // A chosen date also shows the date label.
        assertEquals(View.VISIBLE, home.findViewById(R.id.departureDateText).getVisibility());

        // "Leave now" fetches departures from now again
        sheet = openTimePicker();
        StationInfo beforeNow = station(0);
        sheet.findViewById(R.id.date_time_sheet_now).performClick();
        waitFor(() -> station(0) != null && station(0) != beforeNow);
        // The first departure is again before tomorrow noon, the label reads Leave now, and the
        // date label is hidden again.
        assertTrue(station(0).departures.get(0).scheduledTime.before(tomorrowNoon.getTime()));
        assertEquals("Leave now", text(home.getWindow().getDecorView(), R.id.departureTimeText));
        assertEquals(View.GONE, home.findViewById(R.id.departureDateText).getVisibility());
    }

    @Test
    public void noNetworkNoLocationAndFailedRequestEachShowTheirDialog() throws Exception {
        View reload = home.findViewById(R.id.reloadButton);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network means the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        reload.performClick();
        // Idling runs the click's work so the dialog exists before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", dialogTitle());

        // Online but no position: the dialog, then the IP location drives the fetch
        shadowOf(connectivity).setActiveNetworkInfo(online);
        reload.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No fix was simulated in this test, so the location dialog comes first.
        assertEquals("Location not found", dialogTitle());
        waitForFirst("Central Station");

        // The server is gone: the request fails
        server.stop();
        // Set to null so tearDown does not stop it a second time.
        server = null;
        reload.performClick();
        // The failure is reported only once the request errors, so the title is polled.
        waitFor(() -> "Slow or no network".equals(dialogTitle()));
    }

    @Test
    public void stationRowOrMarkerOpensItsDepartures() throws Exception {
        fix(48.2001, 11.6001);
        waitForFirst("Central Station");
        // Clicking a row view opens that station's dialog.
        list.getAdapter().getView(0, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Central Station", text(dialog.getWindow().getDecorView(), R.id.station_name));
        assertEquals("13 m", text(dialog.getWindow().getDecorView(), R.id.walkDistance));
        // The station's address, from the geocoder
        assertEquals("Central Station, Elmstead\n", text(dialog.getWindow().getDecorView(), R.id.stationAddress));
        // Each departure row is checked against the departure it shows.
        ListView departures = dialog.findViewById(R.id.depList);
        boolean onTime = false;
        boolean late = false;
        for (int i = 0; i < departures.getAdapter().getCount(); i++) {
            Departure departure = (Departure) departures.getAdapter().getItem(i);
            View row = departures.getAdapter().getView(i, null, departures);
            TextView scheduled = row.findViewById(R.id.scheduleTime);
            // The main time shown is always the realtime one, and the platform is 1 or 2.
            assertEquals(departure.formatRealtime(), text(row, R.id.departureTime));
            assertTrue(text(row, R.id.ptPlatform).matches("Platform [12]"));
            if (departure.line.equals("2")) {
                // Line 2 runs late: its timetable time is shown struck through
                late = true;
                assertEquals(View.VISIBLE, scheduled.getVisibility());
                assertEquals(departure.formatScheduled(), scheduled.getText().toString());
                assertTrue((scheduled.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
                assertFalse(departure.formatScheduled().equals(departure.formatRealtime()));
            } else {
                onTime = true;
                // An on-time departure hides the timetable time.
                assertEquals(View.GONE, scheduled.getVisibility());
            }
        }
        // Both kinds must appear, so each branch above was checked at least once.
        assertTrue(onTime && late);

        // The marker is found by its title and clicked like a row.
        markers("Market Square").get(0).performClick();
        Dialog markerDialog = ShadowDialog.getLatestDialog();
        // The marker opens a new dialog rather than reusing the row's.
        assertNotSame(dialog, markerDialog);
        assertEquals("Market Square", text(markerDialog.getWindow().getDecorView(), R.id.station_name));
    }
}
