package geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of the first LatLng on a background thread; callers override
 * onPostExecute, which gets the address, or null when none is found or the lookup fails.
 */
public class ReverseGeocodeTask extends AsyncTask<LatLng, Void, Address> {
    private final Context context;

    public ReverseGeocodeTask(Context context) {
        // The application context, so a running lookup holds no Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Address doInBackground(LatLng... latLngs) {
        try {
            // Only the first LatLng is read, with at most one result. A call with no LatLng
            // throws, and that is caught below as null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latLngs[0].latitude, latLngs[0].longitude, 1);
            return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
        } catch (Exception e) {
            // A Geocoder I/O failure and a missing argument both end here.
            return null;
        }
    }
}
