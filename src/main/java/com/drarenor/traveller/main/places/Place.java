package com.drarenor.traveller.main.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * One match of the place search, as the place server sends it.
 */
public class Place {
    private String name;
    private String vicinity;
    private double lat;
    private double lon;
    /**
     * Whole meters from the query's location; null when the server sends none.
     */
    private Integer distance;

    public String getDisplayTitle() {
        return name;
    }

    public String getFormattedVicinity() {
        return vicinity != null ? vicinity : "";
    }

    /**
     * The name, which an autocomplete field shows once this place is picked.
     */
    @Override
    public String toString() {
        return name;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    /**
     * Over 1000 m in km to one decimal, else whole meters; "" without a distance.
     */
    public String formatDistance() {
        if (distance == null) {
            return "";
        }
        // 1234 gives round(12.34) = 12, so "1.2 km"; 1050 gives "1.1 km"; exactly 1000 stays "1000
        // m".
        return distance > 1000 ? (Math.round(distance / 100.0) / 10.0) + " km" : distance + " m";
    }
}
