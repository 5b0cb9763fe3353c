/*
 * Drives HomeActivity's navigation drawer end to end by clicking each row in turn. Each effect is
 * checked through the started intents, the latest dialog, the static dataStore, the storage
 * AppStorage reads back, and the analytics events recorded along the way. The premium purchase
 * runs against a test purchase seeded in BillingClient. The drawer is then reopened to see its
 * rows rebuilt without the premium entry. The helpers from PlaceSearchTest settle pending work and
 * list the recorded event names.
 */
package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PlaceSearchTest.events;
import static com.drarenor.traveller.main.PlaceSearchTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.*;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.drarenor.traveller.main.saved.*;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import analytics.client.core.EventTracker;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private ListView navList;

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        // Clears the static store, the seeded purchases and the recorded events, so nothing from
        // an earlier test leaks into the drawer's rows or the event list below.
        HomeActivity.dataStore = null;
        BillingClient.clearTestPurchases();
        EventTracker.getInstance().events.clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(300);
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.START, false);
        navList = home.findViewById(R.id.navList);
        // With nothing bought, the premium row comes first.
        assertEquals(List.of("Go premium", "Transit maps", "Directions", "Clear history", "About"), titles());

        click("Transit maps");
        assertEquals(TransitMapListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click("Directions");
        Intent planner = shadowOf(home).getNextStartedActivity();
        assertEquals(RoutePlannerActivity.class.getName(), planner.getComponent().getClassName());
        // Opened from the drawer, the planner gets an empty destination name rather than none.
        assertEquals("", planner.getStringExtra("destinationPlaceName"));

        // Clearing the history keeps only home and work.
        SavedPlace homePlace = SavedPlace.createSavedPlace("Elm House", "1 Elm Street", "", new LatLng(48.2, 11.6));
        homePlace.setPlaceType(PlaceType.HOME);
        HomeActivity.dataStore.add(SavedItem.ofPlace(homePlace));
        HomeActivity.dataStore.add(SavedItem.ofPlace(SavedPlace.createSavedPlace("Market Hall", "1 Market Square", "", new LatLng(48.2, 11.6))));
        click("Clear history");
        assertEquals("Your search history has been cleared.", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        // Of the two places added, only the one typed HOME remains, and the stored copy holds it
        // too.
        assertEquals(1, HomeActivity.dataStore.size());
        assertEquals("Elm House", AppStorage.loadSavedObjects(home, new Gson()).get(0).getPlace().getName());

        click("About");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("by ExampleDeveloper", ((TextView) about.findViewById(R.id.about_developer)).getText().toString());

        // Go premium starts the purchase flow; once bought, the drawer opens without it.
        BillingClient.addTestPurchase("go_premium_city_transit");
        // The purchase is seeded before the click, so the flow logs both the start and the
        // completed purchase.
        click("Go premium");
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false);
        assertEquals(List.of("Transit maps", "Directions", "Clear history", "About"), titles());
        // Transit maps and Clear history log no event here, so only these four are recorded, in
        // click order.
        assertEquals(List.of("OnStartRoutePlanner", "OnStartAboutDialog", "IAP_Started", "IAP_Purchased"), events());

        // Back with the drawer open only closes the drawer: home stays.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }

    /**
     * Builds each row afresh with no view to reuse and reads its title view, so the list reflects
     * the adapter's current contents.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < navList.getAdapter().getCount(); i++) {
            titles.add(((TextView) navList.getAdapter().getView(i, null, navList).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void click(String title) throws Exception {
        // The title must be listed. The click goes through performItemClick with the row's own
        // view and position, then the helper settles before returning.
        int position = titles().indexOf(title);
        navList.performItemClick(navList.getAdapter().getView(position, null, navList), position, 0);
        settle(100);
    }
}
