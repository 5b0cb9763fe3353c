// Stand-in for Google Maps' Marker (play-services-maps): a marker on the map, with the caller's tag.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
