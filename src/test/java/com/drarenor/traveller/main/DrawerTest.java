package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PlaceSearchTest.events;
import static com.drarenor.traveller.main.PlaceSearchTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.drarenor.traveller.main.saved.PlaceType;
import com.drarenor.traveller.main.saved.SavedItem;
import com.drarenor.traveller.main.saved.SavedObjectList;
import com.drarenor.traveller.main.saved.SavedPlace;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import analytics.client.core.EventTracker;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private HomeActivity home;
    private ListView navList;
    private DrawerLayout drawer;

    @Before
    public void setUp() {
        HomeActivity.dataStore = null;
        BillingClient.clearTestPurchases();
        EventTracker.getInstance().events.clear();
    }

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        openDrawer();
        assertEquals(List.of("Go premium", "Transit maps", "Directions", "Clear history", "About"), titles());

        click("Transit maps");
        assertEquals(TransitMapListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click("Directions");
        Intent planner = shadowOf(home).getNextStartedActivity();
        assertEquals(RoutePlannerActivity.class.getName(), planner.getComponent().getClassName());
        assertEquals("", planner.getStringExtra("destinationPlaceName"));

        // Clearing the history keeps only home and work.
        SavedPlace homePlace = SavedPlace.createSavedPlace("Elm House", "1 Elm Street", "", new LatLng(48.2, 11.6));
        homePlace.setPlaceType(PlaceType.HOME);
        HomeActivity.dataStore.add(SavedItem.ofPlace(homePlace));
        HomeActivity.dataStore.add(SavedItem.ofPlace(SavedPlace.createSavedPlace("Market Hall", "1 Market Square", "", new LatLng(48.2, 11.6))));
        click("Clear history");
        assertEquals("Your search history has been cleared.", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals(1, HomeActivity.dataStore.size());
        SavedObjectList stored = AppStorage.loadSavedObjects(home, new Gson());
        assertEquals(1, stored.size());
        assertEquals("Elm House", stored.get(0).getPlace().getName());

        click("About");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("by ExampleDeveloper", ((TextView) about.findViewById(R.id.about_developer)).getText().toString());

        // Go premium starts the purchase flow; once bought, the drawer opens without it.
        BillingClient.addTestPurchase("go_premium_city_transit");
        click("Go premium");
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false);
        assertEquals(List.of("Transit maps", "Directions", "Clear history", "About"), titles());
        assertEquals(List.of("OnStartRoutePlanner", "OnStartAboutDialog", "IAP_Started", "IAP_Purchased"), events());
    }

    private void openDrawer() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(300);
        drawer = home.findViewById(R.id.drawerLayout);
        drawer.openDrawer(Gravity.START, false);
        settle(100);
        navList = home.findViewById(R.id.navList);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = navList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, navList).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void click(String title) throws Exception {
        int position = titles().indexOf(title);
        navList.performItemClick(navList.getAdapter().getView(position, null, navList), position, 0);
        settle(100);
    }
}
