package com.drarenor.traveller.main.departures.route;

import static org.junit.Assert.*;

import android.content.Context;

import com.drarenor.traveller.main.AppStorage;
import com.drarenor.traveller.main.departures.timetable.TimetableUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    // A route as the transit server answers it: walk, line 2, walk; then a long one with no points.
    private static final String ANSWER = "{'routes':[{'durationValue':1500,'tariff':'2.90',"
            + "'startAddressText':'Stadium Arena','endAddressText':'City Museum',"
            + "'points':[{'lat':48.1948,'lon':11.5875},{'lat':48.195,'lon':11.588},{'lat':48.2,'lon':11.612},{'lat':48.2045,'lon':11.6008}],"
            + "'segments':[{'travelMode':'WALKING','distance':43,'instruction':'Stadium'},"
            + "{'travelMode':'TRANSIT','distance':1900,'transitDetail':{'lineName':'2','headsign':'Hospital',"
            + "'color':'#1976D2','departureStop':'Stadium','arrivalStop':'Hospital','arrivalPlatform':'1'}},"
            + "{'travelMode':'WALKING','distance':1250,'instruction':'Hospital'}]},"
            + "{'durationValue':7201,'tariff':'2.90','name':'Night bus'}]}";

    /**
     * Double's own toString gives the text, so expected values read 48.2, not 48.2000.
     */
    private static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    @Test
    public void describeMarkersPolylinesAndBounds() {
        Context context = RuntimeEnvironment.getApplication();
        // Parsed as RoutePlannerActivity parses the answer.
        List<Route> routes = new GsonBuilder().registerTypeAdapter(LatLng.class, new LatLngDeserializer())
                .create().fromJson(ANSWER, RouteResponse.class).getRoutes();
        Route route = routes.get(0);

        // The corners mix points. Latitude runs from the first point (48.1948) to the last
        // (48.2045), longitude from the first (11.5875) to the third (11.612).
        LatLngBounds bounds = route.getBounds();
        assertEquals("48.1948,11.5875", at(bounds.southwest));
        assertEquals("48.2045,11.612", at(bounds.northeast));

        // Start, one marker per inner point titled by the segment before it, destination.
        List<MarkerOptions> markers = route.getMarkers(context);
        // Four points give start, two inner points and destination.
        assertEquals(4, markers.size());
        String[] titles = {"Stadium Arena", "Stadium", "Hospital", "City Museum"};
        String[] places = {"48.1948,11.5875", "48.195,11.588", "48.2,11.612", "48.2045,11.6008"};
        for (int m = 0; m < 4; m++) {
            assertEquals(titles[m], markers.get(m).getTitle());
            assertEquals(places[m], at(markers.get(m).getPosition()));
        }

        // One line per segment, walking in its own colour, the ride in the line's.
        List<PolylineOptions> lines = route.getPolylines();
        assertEquals(3, lines.size());
        // Walking uses alpha 0x59, so it is partly transparent. The ride's '#1976D2' gets full
        // alpha 0xFF.
        assertEquals(0x59EF6C00, lines.get(0).getColor());
        assertEquals(0xFF1976D2, lines.get(1).getColor());
        // Segment i runs from point i to point i+1, so the ride (segment 1) spans points 1 and 2.
        assertEquals("48.195,11.588", at(lines.get(1).getPoints().get(0)));
        assertEquals("48.2,11.612", at(lines.get(1).getPoints().get(1)));

        // The shared text: summary with fare, a line per segment, the last walk to the destination.
        String text = route.describe(context);
        // durationValue is in seconds: 1500 s gives "25 mins".
        assertTrue(text, text.startsWith("From Stadium Arena To City Museum:\nDuration: 25 mins\nFare: 2.90\n"));
        assertTrue(text, text.contains("\n\u25CF Walk to Stadium (43 m)\n"));
        assertTrue(text, text.contains("\n\u25CF 2 \u2192 Hospital\n"));
        assertTrue(text, text.contains(" Hospital (Platform 1)\n"));
        // 1250 m rounds to "1.3 km", while 43 m stays in metres.
        assertTrue(text, text.endsWith("\n\u25CF Walk to City Museum (1.3 km)\n\n"
                + "https://play.google.com/store/apps/details?id=com.drarenor.traveller.main"));
        assertEquals(" (2.90)", route.getFareSuffix());

        // Over two hours: no fare; a named route is headed by its name.
        Route night = routes.get(1);
        // 7201 s is one second over two hours, so no fare is shown.
        assertEquals("", night.getFareSuffix());
        // 7201 s is 120 minutes, so the heading reads "2 hr " with no minutes part. The name
        // replaces the "To" part.
        assertTrue(night.describe(context).startsWith("From Night bus:\nDuration: 2 hr \n\n"));
    }

    @Test
    public void directionsUrl() {
        // A fixed instant, because the key ends in these exact milliseconds.
        Date date = new Date(1893484800000L);
        String url = AppStorage.buildDirectionsUrl("http://127.0.0.1:18089/routes?",
                new LatLng(48.1948, 11.5875), new LatLng(48.2045, 11.6008), date, 1);
        String head = "http://127.0.0.1:18089/routes?lat=48.1948&lon=11.5875&lat1=48.2045&lon1=11.6008&time="
                + TimetableUtils.formatDate(date) + "&key=";
        // The key is computed from the sent time (1 only when that time does not parse).
        assertTrue(url, Pattern.matches(Pattern.quote(head) + "-?\\d\\d+_" + date.getTime()
                + Pattern.quote("&city=&lang=en&arrival=1"), url));
    }
}
