// Stand-in for the fused location client (play-services-location), which gets no fix without the
// Play services app. This one hands on the fixes of Android's own LocationManager: the network
// provider, and GPS too for high accuracy. Without location permission LocationManager throws
// SecurityException, as the real client does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationListener listener, Looper looper) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        for (String provider : locationManager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER) || (provider.equals(LocationManager.GPS_PROVIDER)
                    && request.priority == Priority.PRIORITY_HIGH_ACCURACY)) {
                locationManager.requestLocationUpdates(provider, request.intervalMillis, 0.0F, forward, looper);
            }
        }
        return Tasks.forResult(null);
    }
}
