/*
 * Wraps either a saved place or a saved route as one list entry, tagging it with objectType 0 for
 * a place and 1 for a route. The factories set the unused side to null, and the tag decides which
 * comparison isSameItem delegates to.
 */
package com.drarenor.traveller.main.saved;

public class SavedItem {

    private SavedPlace savedPlace;
    private SavedRoute savedRoute;
    private int objectType;

    public static SavedItem ofPlace(SavedPlace place) {
        SavedItem item = new SavedItem();
        item.savedPlace = place;
        item.savedRoute = null;
        item.objectType = 0;
        return item;
    }

    public static SavedItem ofRoute(SavedRoute route) {
        SavedItem item = new SavedItem();
        item.savedPlace = null;
        item.savedRoute = route;
        item.objectType = 1;
        return item;
    }

    /**
     * Entries of different kinds never match, and a tag other than 0 or 1 also gives false. Both
     * arguments must be non-null, since their tags are read directly.
     */
    public static boolean isSameItem(SavedItem itemA, SavedItem itemB) {
        boolean result = false;
        if (itemA.getObjectType() == itemB.getObjectType()) {
            if (itemA.getObjectType() == 0) {
                result = SavedPlace.isSamePlace(itemA.getPlace(), itemB.getPlace());
            } else if (itemA.getObjectType() == 1) {
                result = SavedRoute.isSameRoute(itemA.getRoute(), itemB.getRoute());
            }
        }
        return result;
    }

    public int getObjectType() {
        return objectType;
    }

    public SavedPlace getPlace() {
        return savedPlace;
    }

    public SavedRoute getRoute() {
        return savedRoute;
    }

    @Override
    public String toString() {
        // Any entry built by the factories has one side set, so this fallback text only appears
        // when the wrapped place or route was itself null.
        String result = "No valid place or route";
        if (savedPlace != null) {
            result = savedPlace.toString();
        } else if (savedRoute != null) {
            result = savedRoute.toString();
        }
        return result;
    }
}
