/*
 * Robolectric tests of RoutePlannerActivity against a local TransitServer that answers place
 * suggestions and route searches. The planner is opened the way the home screen opens it. The
 * tests then drive its two autocomplete fields, saved list, time sheet and get-routes button.
 * Polling loops built on settle wait for the server's answers to reach the main looper before the
 * result list, the history in HomeActivity.dataStore and the stored copy are checked. One test
 * checks lifecycle effects instead: one ad banner across resumes, and the Volley request threads
 * stopping on destroy.
 */
package com.drarenor.traveller.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.applovin.mediation.ads.MaxAdView;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.drarenor.traveller.main.departures.route.Route;
import com.drarenor.traveller.main.places.Place;
import com.drarenor.traveller.main.saved.SavedItem;
import com.drarenor.traveller.main.saved.SavedObjectList;
import com.drarenor.traveller.main.saved.SavedPlace;
import com.drarenor.traveller.main.saved.SavedRoute;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest {
    /**
     * Started for each test on the fixed port and stopped after it, so the next test can bind the
     * same port.
     */
    private TransitServer server;

    @Before
    public void setUp() throws Exception {
        server = TransitServer.start(TransitServer.PORT);
        // The static history is cleared so an earlier test's entries do not carry over into the
        // size checks.
        HomeActivity.dataStore = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The route planner as the home screen's directions button opens it. */
    private static RoutePlannerActivity openPlanner() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.centerMarkerGetDirection).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RoutePlannerActivity.class.getName(), intent.getComponent().getClassName());
        // Building the planner from the intent the home screen started keeps that intent's extras,
        // such as the start place.
        return Robolectric.buildActivity(RoutePlannerActivity.class, intent).setup().get();
    }

    @Test
    public void autocompleteTimePickerResultsHistoryAndShare() throws Exception {
        RoutePlannerActivity planner = openPlanner();
        planner.findViewById(R.id.clearButton1).performClick();
        AutoCompleteTextView start = planner.findViewById(R.id.startLocation);
        AutoCompleteTextView destination = planner.findViewById(R.id.destination);
        // Typed on before the first answer: only the latest text's places are offered.
        List<String> offered = new ArrayList<>();
        // Records every title the adapter holds each time its data changes, so a late answer for
        // the first text would show up here.
        start.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < start.getAdapter().getCount(); i++)
                    offered.add(((Place) start.getAdapter().getItem(i)).getDisplayTitle());
            }
        });
        start.requestFocus();
        start.setText("Stadium");
        // Each pause gives the current text's request time to go out, so the Stadium request can
        // be under way when Hospital replaces it.
        Thread.sleep(300);
        start.setText("Hospital");
        Thread.sleep(300);
        // Waits until the first change arrives, then settles 300 ms more so a late Stadium answer
        // would still be recorded.
        for (int i = 0; i < 200 && offered.isEmpty(); i++) settle(50);
        settle(300);
        assertEquals(List.of("General Hospital"), offered);
        // choose waits until the first suggestion contains the typed text; the start adapter still
        // holds General Hospital here, so it waits for a Stadium row.
        choose(start, "Stadium");
        choose(destination, "Hospital");
        // A picked suggestion shows its name in the field.
        assertEquals("Stadium Arena", start.getText().toString());
        assertEquals("General Hospital", destination.getText().toString());
        ExpandableListView results = planner.findViewById(R.id.routeResults);
        ExpandableListAdapter adapter = results.getExpandableListAdapter();
        // Picking the destination starts a search without a button press; this waits up to about
        // ten seconds for the first route group.
        for (int i = 0; i < 200 && adapter.getGroupCount() == 0; i++) settle(50);

        // The results replace the saved list: each route a group, its segments the children.
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, planner.findViewById(R.id.savedObjectItemList).getVisibility());
        View group = adapter.getGroupView(0, true, null, results);
        assertEquals("2", ((TextView) group.findViewById(R.id.routeLines)).getText().toString());
        assertEquals(3, adapter.getChildrenCount(0));
        // Child 2 is the third and last segment of the first route.
        String lastStep = ((TextView) adapter.getChildView(0, 2, true, null, results)
                .findViewById(R.id.segmentText)).getText().toString();
        assertTrue(lastStep, lastStep.startsWith("Walk to General Hospital ("));

        // The found route goes into the history, shown in the saved list and stored.
        SavedRoute saved = HomeActivity.dataStore.get(0).getRoute();
        assertEquals("Stadium Arena", saved.getStartPlace().getName());
        assertEquals("General Hospital", saved.getEndPlace().getName());
        assertEquals(1, ((ListView) planner.findViewById(R.id.savedObjectItemList)).getAdapter().getCount());
        // The history is stored too: loading it back gives the one route.
        assertEquals(1, AppStorage.loadSavedObjects(planner, new Gson()).size());

        // Sharing a route sends its description.
        group.findViewById(R.id.routeShareButton).performClick();
        Intent chooser = shadowOf(planner).getNextStartedActivity();
        // The share is wrapped in a chooser, so the sent text sits in the inner intent under
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(((Route) adapter.getGroup(0)).describe(planner), text);
        assertTrue(text, text.startsWith("From Stadium Arena To General Hospital:\nDuration: "));

        // Arrive by tomorrow noon: the leave/arrive picker's arrive tab, then get routes.
        planner.findViewById(R.id.timeSetupView).performClick();
        // Advances the looper clock by a second so the sheet's posted show work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(planner.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The sheet is the last view added to the window manager.
        View sheet = windows.get(windows.size() - 1);
        sheet.findViewById(R.id.date_time_sheet_arrive).performClick();
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Seconds and milliseconds keep their current values; the format below decides which
        // fields survive.
        noon.set(Calendar.MINUTE, 0);
        ((SingleDateAndTimePicker) sheet.findViewById(R.id.date_time_sheet_picker)).setDate(noon.getTime());
        sheet.findViewById(R.id.date_time_sheet_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // noonText is formatted and parsed back with the planner's own format, so limit carries
        // only the fields that route times also carry.
        String noonText = RoutePlannerActivity.getTimeFormat().format(noon.getTime());
        assertEquals("Arrive: " + noonText, ((TextView) planner.findViewById(R.id.departureTimeText)).getText().toString());
        assertEquals(View.VISIBLE, planner.findViewById(R.id.departureDateText).getVisibility());

        Object before = adapter.getGroup(0);
        planner.findViewById(R.id.getRoutesButton).performClick();
        // getGroup(0) is compared by identity, so the loop ends when a new result list replaces
        // the old first route.
        for (int i = 0; i < 200 && adapter.getGroup(0) == before; i++) settle(50);
        Date limit = RoutePlannerActivity.getTimeFormat().parse(noonText);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            String arrival = ((Route) adapter.getGroup(g)).getArrivalTime();
            Date at = RoutePlannerActivity.getTimeFormat().parse(arrival);
            // Each arrival must be at or before the limit and at most 3600000 ms (one hour)
            // earlier: for a noon limit, between 11:00 and 12:00.
            assertTrue(arrival, !at.after(limit) && limit.getTime() - at.getTime() <= 3600000);
        }
        // The same route again does not repeat in the history.
        assertEquals(1, HomeActivity.dataStore.size());

        // Then "leave now": the routes leave from now on again, they do not arrive by now.
        planner.findViewById(R.id.timeSetupView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        windows = ((ShadowWindowManagerImpl) Shadow.extract(planner.getSystemService(Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.date_time_sheet_now).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Leave now", ((TextView) planner.findViewById(R.id.departureTimeText)).getText().toString());
        before = adapter.getGroup(0);
        Calendar now = Calendar.getInstance();
        planner.findViewById(R.id.getRoutesButton).performClick();
        for (int i = 0; i < 200 && adapter.getGroup(0) == before; i++) settle(50);
        Calendar leaves = Calendar.getInstance();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            String departure = ((Route) adapter.getGroup(g)).getDepartureTime();
            leaves.setTime(RoutePlannerActivity.getTimeFormat().parse(departure));
            // Minutes from now to the departure on the clock face; this is negative across
            // midnight or for past times.
            int minutesAhead = (leaves.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY)) * 60
                    + leaves.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
            // Adding 1440 and taking the remainder folds the value into 0..1439, and under 720
            // means within twelve hours ahead. With now 23:50, a departure at 00:10 gives -1420,
            // then 20, and passes; a departure five minutes ago gives -5, then 1435, and fails.
            assertTrue(departure, (minutesAhead + 1440) % 1440 < 720);
        }
    }

    /** Resumed again, the planner keeps one banner; destroyed, it stops its request threads. */
    @Test
    public void resumesKeepOneBannerAndDestroyStopsTheQueue() throws Exception {
        // Baseline count of Volley dispatcher threads already alive in this JVM before the planner
        // starts.
        int before = volleyThreads();
        ActivityController<RoutePlannerActivity> controller = Robolectric.buildActivity(RoutePlannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoutePlannerActivity.class).putExtra("startPlaceName", "")).setup();
        // Two extra pause and resume cycles; the slot must still hold exactly one MaxAdView
        // afterwards.
        controller.pause().resume().pause().resume();
        ViewGroup slot = controller.get().findViewById(R.id.adViewContainer);
        int banners = 0;
        for (int i = 0; i < slot.getChildCount(); i++) if (slot.getChildAt(i) instanceof MaxAdView) banners++;
        assertEquals(1, banners);
        // The planner's request queue has started dispatcher threads of its own.
        assertTrue(volleyThreads() > before);
        controller.pause().stop().destroy();
        // Dispatcher threads end on their own after the queue stops, so this polls for up to about
        // two seconds for the count to fall back.
        for (int i = 0; i < 100 && volleyThreads() > before; i++) Thread.sleep(20);
        assertEquals(before, volleyThreads());
    }

    private static int volleyThreads() {
        int count = 0;
        // Counts live threads across the whole JVM that are Volley network or cache dispatchers.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) count++;
        return count;
    }

    @Test
    public void emptyFieldsSavedListAndNoRoutes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SavedObjectList list = new SavedObjectList();
        // One saved route and one place are stored before the planner opens, so its saved list
        // shows them at rows 0 and 1.
        list.add(SavedItem.ofRoute(SavedRoute.createSavedRoute(
                SavedPlace.createSavedPlace("Stadium Arena", "1 Arena Way", null, new LatLng(48.1948, 11.5875)),
                SavedPlace.createSavedPlace("General Hospital", "40 East Avenue", null, new LatLng(48.2003, 11.6125)),
                "Game day")));
        // Far Farm lies well away from the other two places, so a route to it finds nothing.
        list.add(SavedItem.ofPlace(SavedPlace.createSavedPlace("Far Farm", "Hill Road", null, new LatLng(47.5, 10.2))));
        AppStorage.saveSavedObjects(context, list);
        RoutePlannerActivity planner = openPlanner();
        AutoCompleteTextView start = planner.findViewById(R.id.startLocation);
        AutoCompleteTextView destination = planner.findViewById(R.id.destination);
        ExpandableListView results = planner.findViewById(R.id.routeResults);
        ListView savedList = planner.findViewById(R.id.savedObjectItemList);

        View getRoutes = planner.findViewById(R.id.getRoutesButton);
        View progress = planner.findViewById(R.id.routeProgressBar);

        // No destination: get routes sends no request (no progress bar).
        getRoutes.performClick();
        assertEquals(View.GONE, progress.getVisibility());
        // Remembers the latest dialog now, so the wait below can spot the no-routes dialog as a
        // new one.
        Dialog shown = ShadowDialog.getLatestDialog();

        // A saved route fills both fields and searches at once.
        shadowOf(savedList).populateItems();
        savedList.performItemClick(savedList.getChildAt(0), 0, 0);
        assertEquals("Stadium Arena", start.getText().toString());
        assertEquals("General Hospital", destination.getText().toString());
        for (int i = 0; i < 200 && results.getVisibility() != View.VISIBLE; i++) settle(50);
        assertTrue(results.getExpandableListAdapter().getGroupCount() > 0);

        // Back returns to the saved list; a saved place fills the focused field.
        planner.findViewById(R.id.backButton).performClick();
        assertEquals(View.VISIBLE, savedList.getVisibility());
        destination.requestFocus();
        savedList.performItemClick(savedList.getChildAt(1), 1, 0);
        // A saved place fills the field as its name, a comma and its address.
        assertEquals("Far Farm, Hill Road", destination.getText().toString());

        // Nowhere near a stop: the no-routes dialog, and nothing new in the history.
        getRoutes.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == shown; i++) settle(50);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No transit routes found", dialog.getTitleText());
        // Still the two stored items: a search with no routes adds no history entry.
        assertEquals(2, HomeActivity.dataStore.size());
        assertEquals(View.VISIBLE, savedList.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // No start: no request either.
        planner.findViewById(R.id.clearButton1).performClick();
        getRoutes.performClick();
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Types text into an autocomplete field and taps the first suggestion from the place server. */
    private static void choose(AutoCompleteTextView input, String text) throws Exception {
        input.requestFocus();
        input.setText(text);
        // Waits until the first suggestion's title contains the text, up to 200 rounds, so a list
        // left from an earlier text is never tapped.
        for (int i = 0; i < 200 && (input.getAdapter().getCount() == 0
                || !((Place) input.getAdapter().getItem(0)).getDisplayTitle().contains(text)); i++) settle(50);
        input.showDropDown();
        settle(100);
        ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).performItemClick(0);
        // Runs the pick's follow-up work, such as starting a search, before returning.
        settle(100);
    }

    private static void settle(long millis) throws InterruptedException {
        // Idles at least once, then keeps idling every 20 ms until the time is up, so answers
        // posted by the server threads meanwhile run.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
