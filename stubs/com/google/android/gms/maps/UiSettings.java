// Stand-in for Google Maps' UiSettings (play-services-maps): the map's control and gesture switches.
// With no renderer nothing reads them; they are kept as set.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButton, scrollGestures = true, zoomGestures = true, tiltGestures = true,
            rotateGestures = true, compass = true, zoomControls;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
