/*
 * Holds the server's array of places; getPlaces returns the held list itself, which starts empty.
 */
package com.drarenor.traveller.main.places;

import java.util.ArrayList;
import java.util.List;

/**
 * The place server's answer: {"places": [...]}.
 */
public class PlaceList {
    private List<Place> places = new ArrayList<>();

    public List<Place> getPlaces() {
        return places;
    }
}
