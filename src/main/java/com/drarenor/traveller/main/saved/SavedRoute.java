/*
 * Stores a saved trip as a start and end SavedPlace plus an alias that the list shows in place of
 * the two names. Two routes match only when their starts and their ends both match under
 * SavedPlace.isSamePlace, so a reversed route differs and aliases are ignored.
 */
package com.drarenor.traveller.main.saved;

public class SavedRoute {
    private SavedPlace startPlace, endPlace;
    private String alias = "";

    public SavedRoute() {
        super();
    }

    public static SavedRoute createSavedRoute(SavedPlace pStartPlace, SavedPlace pEndPlace, String pAlias) {
        SavedRoute newSavedRoute = new SavedRoute();
        newSavedRoute.startPlace = pStartPlace;
        newSavedRoute.endPlace = pEndPlace;
        newSavedRoute.alias = pAlias;
        return newSavedRoute;
    }

    public static boolean isSameRoute(SavedRoute routeA, SavedRoute routeB) {
        return (SavedPlace.isSamePlace(routeA.getStartPlace(), routeB.getStartPlace()) && SavedPlace.isSamePlace(routeA.getEndPlace(), routeB.getEndPlace()));
    }

    public String getAlias() {
        return alias;
    }

    public SavedPlace getEndPlace() {
        return endPlace;
    }

    public SavedPlace getStartPlace() {
        return startPlace;
    }

    public void setAlias(String pAlias) {
        alias = pAlias;
    }

    @Override
    public String toString() {
        // Both places must be set, since toString is called on each.
        return String.format("SavedRoute [Start Place=%s; End Place=%s, Alias=%s]", startPlace.toString(), endPlace.toString(), alias);
    }

}
