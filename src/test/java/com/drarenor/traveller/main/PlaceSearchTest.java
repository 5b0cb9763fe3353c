package com.drarenor.traveller.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.drarenor.traveller.main.places.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import analytics.client.core.EventTracker;
import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
    private TransitServer server;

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
    public void searchMovesMapAndAddsPlaceToHistory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(1000);
        System.out.println("dialog at start: " + ShadowDialog.getLatestDialog());
        shadowOf(home).clickMenuItem(R.id.searchButton);
        settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView searchKey = dialog.findViewById(R.id.searchKey);
        searchKey.setText("Library");
        for (int i = 0; i < 200 && searchKey.getAdapter().getCount() == 0; i++) settle(50);
        System.out.println("count " + searchKey.getAdapter().getCount() + " popup " + searchKey.isPopupShowing());
        Place first = (Place) searchKey.getAdapter().getItem(0);
        System.out.println(first.getDisplayTitle());
        searchKey.setListSelection(0);
        searchKey.performCompletion();
        settle(200);
        System.out.println("showing " + dialog.isShowing() + " store " + HomeActivity.dataStore);
        home.findViewById(R.id.centerMarkerGetDirection).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println(next + " " + next.getExtras());
        for (EventTracker.Event e : EventTracker.getInstance().events) System.out.println("ev " + e.name + " " + e.properties);
    }

    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
