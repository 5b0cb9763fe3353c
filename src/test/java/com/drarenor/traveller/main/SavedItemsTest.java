package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PlaceSearchTest.events;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarenor.traveller.main.saved.PlaceType;
import com.drarenor.traveller.main.saved.SavedItem;
import com.drarenor.traveller.main.saved.SavedObjectList;
import com.drarenor.traveller.main.saved.SavedPlace;
import com.drarenor.traveller.main.saved.SavedRoute;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import analytics.client.core.EventTracker;

/** The edit dialogs of the saved list, as the route planner shows it. */
@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {
    private ListView list;

    @Before
    public void setUp() {
        SavedObjectList saved = new SavedObjectList();
        saved.add(SavedItem.ofPlace(place("Elm House", PlaceType.HOME)));
        saved.add(SavedItem.ofPlace(place("Office Tower", PlaceType.WORK)));
        saved.add(SavedItem.ofPlace(place("Market Hall", PlaceType.NONE)));
        saved.add(SavedItem.ofPlace(place("City Museum", PlaceType.NONE)));
        saved.add(SavedItem.ofRoute(SavedRoute.createSavedRoute(place("Market Hall", PlaceType.NONE),
                place("City Museum", PlaceType.NONE), "")));
        AppStorage.saveSavedObjects(RuntimeEnvironment.getApplication(), saved);
        HomeActivity.dataStore = null;
        EventTracker.getInstance().events.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlannerActivity.class);
        intent.putExtra("startPlaceName", "").putExtra("destinationPlaceName", "");
        list = Robolectric.buildActivity(RoutePlannerActivity.class, intent).setup().get().findViewById(R.id.savedObjectItemList);
    }

    @Test
    public void placeAndRouteEditsAreSaved() {
        Dialog dialog = edit(2);
        assertEquals(R.id.setNoneOption, ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).getCheckedRadioButtonId());
        ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(R.id.setCustomNameOption);
        ((EditText) dialog.findViewById(R.id.customNameText)).setText(" Weekly market ");
        dialog.findViewById(R.id.doneButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Weekly market", text(2, R.id.title));

        dialog = edit(3);
        ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(R.id.setAsHomeOption);
        dialog.findViewById(R.id.doneButton).performClick();
        assertEquals(List.of("Home City Museum", "Work Office Tower", "Weekly market Market Hall",
                "Market Hall>City Museum", "Elm House Elm House"), stored());

        edit(4).findViewById(R.id.deleteButton).performClick();
        dialog = edit(3);
        assertEquals("", ((EditText) dialog.findViewById(R.id.customNameText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.customNameText)).setText("Commute ");
        dialog.findViewById(R.id.doneButton).performClick();
        assertEquals("Commute", text(3, R.id.startPlaceName));
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.toText).getVisibility());
        assertEquals(List.of("Home City Museum", "Work Office Tower", "Weekly market Market Hall",
                "Commute"), stored());

        edit(3).findViewById(R.id.deleteButton).performClick();
        assertEquals(3, stored().size());
        assertEquals(List.of("OnEditPlaceNameCompleted", "OnEditPlaceNameCompleted", "OnEditRouteNameCompleted"), events());
    }

    @Test
    public void typeEditsKeepHomeAndWorkFirst() {
        Dialog dialog = edit(3);
        ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(R.id.setAsWorkOption);
        dialog.findViewById(R.id.doneButton).performClick();
        assertEquals(List.of("Home Elm House", "Work City Museum", "Market Hall Market Hall",
                "Market Hall>City Museum", "Office Tower Office Tower"), stored());

        dialog = edit(0);
        assertEquals(R.id.setAsHomeOption, ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).getCheckedRadioButtonId());
        ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(R.id.setNoneOption);
        dialog.findViewById(R.id.doneButton).performClick();
        assertEquals(List.of("Work City Museum", "Market Hall Market Hall", "Market Hall>City Museum",
                "Office Tower Office Tower", "Elm House Elm House"), stored());

        // A custom name left blank leaves the place with no type.
        dialog = edit(0);
        ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(R.id.setCustomNameOption);
        ((EditText) dialog.findViewById(R.id.customNameText)).setText("  ");
        dialog.findViewById(R.id.doneButton).performClick();
        assertEquals("City Museum City Museum", stored().get(0));
        assertEquals("City Museum", text(0, R.id.title));
    }

    private static SavedPlace place(String name, PlaceType type) {
        SavedPlace place = SavedPlace.createSavedPlace(name, name.replace(' ', '-'), "", new LatLng(48.2, 11.6));
        place.setPlaceType(type);
        return place;
    }

    private Dialog edit(int index) {
        list.getAdapter().getView(index, null, list).findViewById(R.id.edit_saved_item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String text(int index, int id) {
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(id)).getText().toString();
    }

    /** The stored list: each place as "title name", each route as its alias or "start>end". */
    private List<String> stored() {
        List<String> rows = new java.util.ArrayList<>();
        for (SavedItem item : AppStorage.loadSavedObjects(list.getContext(), new Gson())) {
            SavedRoute route = item.getRoute();
            rows.add(route == null ? item.getPlace().getTitle(list.getContext()) + " " + item.getPlace().getName()
                    : route.getAlias().isEmpty() ? route.getStartPlace().getName() + ">" + route.getEndPlace().getName()
                    : route.getAlias());
        }
        return rows;
    }
}
