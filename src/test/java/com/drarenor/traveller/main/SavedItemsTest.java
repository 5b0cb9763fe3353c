/*
 * Seeds storage with four saved places and one route, opens the route planner on them, and drives
 * each row's edit dialog through the helpers: edit builds a row and opens its dialog, done picks
 * an option, types a name and presses Done, and stored reloads what was written to storage. Rows
 * are addressed by adapter index, so each step depends on the order the earlier edits left behind.
 * Assertions cover the row texts, the stored order and the recorded analytics events.
 */
package com.drarenor.traveller.main;

import static com.drarenor.traveller.main.PlaceSearchTest.events;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.*;

import com.drarenor.traveller.main.saved.*;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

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
        // This field is static and outlives a single test, so it is reset here to give every test
        // the same starting value.
        HomeActivity.dataStore = null;
        // Emptied so that the final events() check counts only this test's events.
        EventTracker.getInstance().events.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlannerActivity.class);
        intent.putExtra("startPlaceName", "").putExtra("destinationPlaceName", "");
        // The activity is built after storage is written, so the saved list it shows is the one
        // seeded above.
        list = Robolectric.buildActivity(RoutePlannerActivity.class, intent).setup().get().findViewById(R.id.savedObjectItemList);
    }

    @Test
    public void placeAndRouteEditsAreSaved() {
        // Row 2 is Market Hall, seeded with no type, so its dialog opens with the none option
        // checked.
        Dialog dialog = edit(2);
        assertEquals(R.id.setNoneOption, ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).getCheckedRadioButtonId());
        // The padded name comes back trimmed in the row title, as the next lines show.
        done(dialog, R.id.setCustomNameOption, " Weekly market ");
        assertFalse(dialog.isShowing());
        assertEquals("Weekly market", text(2, R.id.title));
        // Making City Museum home moves it to the front, and Elm House, the former home, drops to
        // the end untyped, so its title is its own name.
        done(edit(3), R.id.setAsHomeOption, null);
        assertEquals(List.of("Home City Museum", "Work Office Tower", "Weekly market Market Hall",
                "Market Hall>City Museum", "Elm House Elm House"), stored());

        // Row 4 is now Elm House, so deleting it leaves the route at row 3.
        edit(4).findViewById(R.id.deleteButton).performClick();
        // Option 0 skips the radio group, which only place dialogs have; the route row then shows
        // its trimmed alias in the start-name field.
        done(edit(3), 0, "Commute ");
        assertEquals("Commute", text(3, R.id.startPlaceName));
        assertEquals(List.of("Home City Museum", "Work Office Tower", "Weekly market Market Hall", "Commute"), stored());
        edit(3).findViewById(R.id.deleteButton).performClick();
        assertEquals(3, stored().size());
        // Three Done presses give three events, two for places and one for the route; the deletes
        // add none.
        assertEquals(List.of("OnEditPlaceNameCompleted", "OnEditPlaceNameCompleted", "OnEditRouteNameCompleted"), events());
    }

    @Test
    public void typeEditsKeepHomeAndWorkFirst() {
        // City Museum becomes work, and Office Tower, which was work, loses its type and moves to
        // the end.
        done(edit(3), R.id.setAsWorkOption, null);
        assertEquals(List.of("Home Elm House", "Work City Museum", "Market Hall Market Hall",
                "Market Hall>City Museum", "Office Tower Office Tower"), stored());
        // Clearing Elm House's home type moves it to the end too, which leaves work first.
        done(edit(0), R.id.setNoneOption, null);
        assertEquals(List.of("Work City Museum", "Market Hall Market Hall", "Market Hall>City Museum",
                "Office Tower Office Tower", "Elm House Elm House"), stored());
        // A custom name left blank leaves the place with no type.
        done(edit(0), R.id.setCustomNameOption, "  ");
        assertEquals("City Museum City Museum", stored().get(0));
    }

    /** Picks the option (places only), types the name if given and presses Done. */
    private static void done(Dialog dialog, int option, String name) {
        // A zero option leaves the selection alone, and a null name leaves the text field as it
        // is.
        if (option != 0) ((RadioGroup) dialog.findViewById(R.id.placeNameOptions)).check(option);
        if (name != null) ((EditText) dialog.findViewById(R.id.customNameText)).setText(name);
        dialog.findViewById(R.id.doneButton).performClick();
    }

    private static SavedPlace place(String name, PlaceType type) {
        // Every place gets the same position, and its second field is the name with spaces turned
        // into hyphens.
        SavedPlace place = SavedPlace.createSavedPlace(name, name.replace(' ', '-'), "", new LatLng(48.2, 11.6));
        place.setPlaceType(type);
        return place;
    }

    private Dialog edit(int index) {
        // A null convert view makes the adapter build a fresh row each time, so the click reaches
        // that row's own edit button.
        list.getAdapter().getView(index, null, list).findViewById(R.id.edit_saved_item).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String text(int index, int id) {
        // This reads from a freshly built row, so it shows the adapter's current data, not a stale
        // view.
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(id)).getText().toString();
    }

    /** The stored list: each place as "title name", each route as its alias or "start>end". */
    private List<String> stored() {
        List<String> rows = new java.util.ArrayList<>();
        for (SavedItem item : AppStorage.loadSavedObjects(list.getContext(), new Gson())) {
            SavedRoute route = item.getRoute();
            // Examples: a home place gives "Home City Museum", an untyped place gives "Elm House
            // Elm House", and a route with an empty alias gives "Market Hall>City Museum".
            rows.add(route == null ? item.getPlace().getTitle(list.getContext()) + " " + item.getPlace().getName()
                    : route.getAlias().isEmpty() ? route.getStartPlace().getName() + ">" + route.getEndPlace().getName()
                    : route.getAlias());
        }
        return rows;
    }
}
