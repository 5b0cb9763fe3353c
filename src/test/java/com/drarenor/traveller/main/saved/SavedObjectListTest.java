/*
 * Checks the ordering rules of SavedObjectList, with every list written as "name:TYPE" entries:
 * home at index 0, work right after home (or at index 0 without a home), and other entries after
 * both, added once and capped at 32. A replaced home or work loses its type and moves to the end.
 * When the second argument is false, an existing entry equal to the new one is dropped; when it is
 * true, that entry stays.
 */
package com.drarenor.traveller.main.saved;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SavedObjectListTest {

    @Test
    public void homeGoesFirstAndReplacesTheOldHome() {
        SavedObjectList list = list("Old Home:HOME", "Park:NONE", "Pier:NONE");
        // As the edit dialog does: the listed place itself becomes home.
        SavedPlace pier = list.get(2).getPlace();
        pier.setPlaceType(PlaceType.HOME);
        // The old Pier entry at index 2 is dropped (false), and Old Home, no longer home, goes to
        // the end as NONE.
        list.addFirstItem(SavedItem.ofPlace(pier), false);
        assertEquals(List.of("Pier:HOME", "Park:NONE", "Old Home:NONE"), names(list));
        // Without removal (a place set from the dialog) an equal entry stays.
        list.addFirstItem(SavedItem.ofPlace(place("Park:HOME")), true);
        // Pier, the home just replaced, becomes NONE and goes to the end, while Park:NONE stays
        // beside the new Park:HOME.
        assertEquals(List.of("Park:HOME", "Park:NONE", "Old Home:NONE", "Pier:NONE"), names(list));
    }

    @Test
    public void workGoesRightAfterHomeAndReplacesTheOldWork() {
        SavedObjectList list = new SavedObjectList();
        list.addSecondItem(SavedItem.ofPlace(place("Mill:WORK")), false);
        assertEquals(List.of("Mill:WORK"), names(list));
        list.addSecondItem(SavedItem.ofPlace(place("Dock:WORK")), false);
        // With no home, work takes index 0, and Mill, the replaced work, becomes NONE and moves
        // behind it.
        assertEquals(List.of("Dock:WORK", "Mill:NONE"), names(list));
        list.addFirstItem(SavedItem.ofPlace(place("Villa:HOME")), false);
        SavedPlace mill = list.get(2).getPlace();
        mill.setPlaceType(PlaceType.WORK);
        list.addSecondItem(SavedItem.ofPlace(mill), false);
        // Once Villa is home, work goes to index 1: the old Mill entry is dropped, and Dock is
        // demoted to the end.
        assertEquals(List.of("Villa:HOME", "Mill:WORK", "Dock:NONE"), names(list));
        SavedObjectList onlyHome = list("Villa:HOME");
        onlyHome.addSecondItem(SavedItem.ofPlace(place("Dock:WORK")), true);
        assertEquals(List.of("Villa:HOME", "Dock:WORK"), names(onlyHome));
    }

    @Test
    public void historyGoesAfterHomeAndWorkOnceAndKeeps32() {
        SavedObjectList list = list("Villa:HOME", "Mill:WORK", "Park:NONE");
        list.addAfterHomeAndWork(SavedItem.ofPlace(place("Pier:NONE")));
        list.addAfterHomeAndWork(SavedItem.ofPlace(place("Park:NONE")));
        // Park was already listed, so the second add leaves it where it was instead of moving it
        // forward.
        assertEquals(List.of("Villa:HOME", "Mill:WORK", "Pier:NONE", "Park:NONE"), names(list));
        SavedObjectList workFirst = list("Mill:WORK", "Park:NONE");
        workFirst.addAfterHomeAndWork(SavedItem.ofRoute(SavedRoute.createSavedRoute(place("Park:NONE"), place("Mill:NONE"), "")));
        // A work entry at index 0 with no home still keeps its place, so the route goes in at
        // index 1.
        assertEquals(List.of("Mill:WORK", "Park>Mill", "Park:NONE"), names(workFirst));
        // Untyped places without an address or id are the same by name
        SavedObjectList noAddress = new SavedObjectList();
        noAddress.addAfterHomeAndWork(SavedItem.ofPlace(SavedPlace.createSavedPlace("Quay", null, "", null)));
        noAddress.addAfterHomeAndWork(SavedItem.ofPlace(SavedPlace.createSavedPlace("Quay", null, "", null)));
        assertEquals(List.of("Quay:NONE"), names(noAddress));

        SavedObjectList full = list("Villa:HOME");
        // add appends without reordering, so the list starts at 32 entries: Villa plus P0 to P30.
        for (int i = 0; i < 31; i++) full.add(SavedItem.ofPlace(place("P" + i + ":NONE")));
        full.addAfterHomeAndWork(SavedItem.ofPlace(place("New:NONE")));
        assertEquals(32, full.size());
        assertEquals("New:NONE", names(full).get(1));
        // New goes in at index 1, making 33 entries, so the last one, P30, is cut and P29 becomes
        // last.
        assertEquals("P29:NONE", names(full).get(31));
    }

    /** "name:TYPE" makes a place of that type at "name street". */
    private static SavedPlace place(String spec) {
        // A spec needs a colon and a PlaceType constant name after it; otherwise the index or
        // valueOf throws.
        String[] parts = spec.split(":");
        SavedPlace place = SavedPlace.createSavedPlace(parts[0], parts[0] + " street", "", null);
        place.setPlaceType(PlaceType.valueOf(parts[1]));
        return place;
    }

    private static SavedObjectList list(String... specs) {
        SavedObjectList list = new SavedObjectList();
        for (String spec : specs) list.add(SavedItem.ofPlace(place(spec)));
        return list;
    }

    private static List<String> names(SavedObjectList list) {
        List<String> names = new ArrayList<>();
        for (SavedItem item : list) {
            SavedRoute route = item.getRoute();
            // Routes print as "start>end" and places as "name:TYPE", the format every expected
            // list uses.
            names.add(route != null ? route.getStartPlace().getName() + ">" + route.getEndPlace().getName()
                    : item.getPlace().getName() + ":" + item.getPlace().getPlaceType());
        }
        return names;
    }
}
