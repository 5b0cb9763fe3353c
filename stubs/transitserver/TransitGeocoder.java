// Stands in for the platform geocoder (android.location.Geocoder, a map provider's network service)
// wherever the app runs under Robolectric; src/test/resources/robolectric.properties puts it in force.
// The address of a position is that of the nearest place or stop of transit-data.json, as
// "street, town": a place's street is its vicinity, a stop's its name, the town the data's city.
// Near means within the data's radius (800 m), as for the server's nearby stops; beyond it, no address.
package transitserver;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class TransitGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        TransitServer.Data data = TransitServer.load();
        List<TransitServer.Point> near = new ArrayList<>();
        for (List<TransitServer.Point> points : List.of(data.places, data.stops)) {
            for (TransitServer.Point p : points) {
                if (TransitServer.distance(latitude, longitude, p.lat, p.lon) <= data.radius) near.add(p);
            }
        }
        near.sort(Comparator.comparingDouble(p -> TransitServer.distance(latitude, longitude, p.lat, p.lon)));
        List<Address> addresses = new ArrayList<>();
        for (TransitServer.Point p : near.subList(0, Math.min(maxResults, near.size()))) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, (p.vicinity != null ? p.vicinity : p.name) + ", " + data.city.name);
            address.setLocality(data.city.name);
            address.setLatitude(p.lat);
            address.setLongitude(p.lon);
            addresses.add(address);
        }
        return addresses;
    }
}
