// Stand-in for Google Maps' GoogleMap (play-services-maps). It draws no map: it keeps the camera,
// tells the camera-change listener after each move (posted to the main looper, as a drawn frame
// would), and holds each marker as a plain view, described by its title, in the map fragment's
// view; a click on that view goes to the marker-click listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<View> markerViews = new ArrayList<View>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0F, 0.0F, 0.0F);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private int mapType = 1;
    private boolean myLocationEnabled;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This is only stored, with no location layer and no permission check; Google Maps throws
        // SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position != null ? update.position : fit(update.bounds, update.padding);
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    // No animation: the camera lands at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        View markerView = new View(view.getContext());
        markerView.setContentDescription(options.getTitle());
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (markerClickListener != null) {
                    // The return value is ignored; in Google Maps, false also centres the camera
                    // on the marker and opens its info window.
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(markerView);
        markerViews.add(markerView);
        return marker;
    }

    public void clear() {
        for (View markerView : markerViews) {
            view.removeView(markerView);
        }
        markerViews.clear();
    }

    // Centre of the bounds, at the zoom where they fill the view less the padding (Web Mercator,
    // 256 dp tiles). Before the view is laid out the zoom stays.
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        float zoom = camera.zoom;
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        // Google Maps instead throws IllegalStateException when a bounds update reaches a map that
        // is not yet laid out.
        if (width > 0 && height > 0) {
            double tile = 256 * view.getResources().getDisplayMetrics().density;
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double scale = Math.min(width / (tile * Math.max(lngFraction, 1e-9)),
                    height / (tile * Math.max(latFraction, 1e-9)));
            zoom = (float) Math.max(0.0, Math.min(21.0, Math.log(scale) / Math.log(2)));
        }
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, zoom, 0.0F, 0.0F);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
