/*
 * Checks AppStorage's static helpers without any activity. It covers the request key derived from
 * a position and a time, and the search URL that carries that key. It also covers the text form of
 * a duration in seconds, and the round trip of saved places and routes through the app's storage.
 * Robolectric supplies the application context that the storage calls need.
 */
package com.drarenor.traveller.main;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import com.drarenor.traveller.main.saved.*;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

    @Test
    public void requestKeyComesFromTimeAndPosition() {
        // 2024-01-01T00:00:00Z is 1704067200000 ms; times 10000 (lat) over 20000 (lon).
        assertEquals(852033600000L, AppStorage.computeRequestKey(0.001, 0.002, "2024-01-01T00:00:00"));
        // A time with no date part is expected to give the fallback key 1 instead of a computed
        // value.
        assertEquals(1L, AppStorage.computeRequestKey(0.001, 0.002, "12:00"));
        // A zero longitude also gives the fallback key 1.
        assertEquals(1L, AppStorage.computeRequestKey(0.001, 0.0, "2024-01-01T00:00:00"));

        Uri url = Uri.parse(AppStorage.buildPlaceSearchUrl("http://127.0.0.1:18089/places?", "Market Hall",
                new LatLng(0.001, 0.002)));
        assertEquals("Market Hall", url.getQueryParameter("query"));
        // The key in the URL must match the one computed from the URL's own time parameter. The
        // next check shows that time was a full date-time, since the fallback key 1 was not used.
        assertEquals(String.valueOf(AppStorage.computeRequestKey(0.001, 0.002, url.getQueryParameter("time"))),
                url.getQueryParameter("key"));
        assertNotEquals("1", url.getQueryParameter("key"));
    }

    @Test
    public void durationText() {
        assertEquals("", AppStorage.formatDuration(-1));
        assertEquals("", AppStorage.formatDuration(30));
        // 30 s gives nothing while 31 s gives one minute, so leftover seconds count as a minute
        // only above half of one. In 90091 s (1 day, 1 hr and 91 s) the 91 s likewise become 2
        // mins.
        assertEquals("1 mins", AppStorage.formatDuration(31));
        assertEquals("1 hr 2 mins", AppStorage.formatDuration(3725));
        assertEquals("1 day 1 hr 2 mins", AppStorage.formatDuration(90091));
    }

    @Test
    public void savedObjectsSurviveSaveAndLoad() {
        Context context = RuntimeEnvironment.getApplication();
        // The fresh application has no stored objects yet.
        assertTrue(AppStorage.loadSavedObjects(context, new Gson()).isEmpty());
        SavedPlace home = SavedPlace.createSavedPlace("Elm House", "1 Elm Street", "p1", new LatLng(48.2, 11.6));
        home.setPlaceType(PlaceType.HOME);
        // The route's destination has an empty place id and no coordinate, so storage must persist
        // a place without a position.
        SavedPlace hall = SavedPlace.createSavedPlace("Market Hall", "1 Market Square", "", null);
        SavedObjectList list = new SavedObjectList();
        list.add(SavedItem.ofPlace(home));
        list.add(SavedItem.ofRoute(SavedRoute.createSavedRoute(home, hall, "Shopping")));
        AppStorage.saveSavedObjects(context, list);

        SavedObjectList loaded = AppStorage.loadSavedObjects(context, new Gson());
        assertEquals(2, loaded.size());
        SavedPlace place = loaded.get(0).getPlace();
        assertEquals(home.toString(), place.toString());
        assertEquals(11.6, place.getGeoCoordinate().longitude, 0);
        // getHome must return the very instance held in the loaded list, found by its HOME type.
        assertSame(place, AppStorage.getHome(loaded));
        SavedRoute route = loaded.get(1).getRoute();
        // Object type 1 marks a route entry.
        assertEquals(1, loaded.get(1).getObjectType());
        assertEquals("Shopping", route.getAlias());
        assertTrue(SavedItem.isSameItem(list.get(1), loaded.get(1)));
    }
}
