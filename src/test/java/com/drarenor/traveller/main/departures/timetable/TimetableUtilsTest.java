/*
 * Builds a schedule reply as JSON, with times given as minutes from a fixed now, and parses it
 * with Gson into the response model. TimetableUtils.buildStations then turns it into stations at
 * that now. The tests check which stops and departures survive, their order, colour and platform
 * defaults, grouping by line and direction, pruning at a later time, and the request URL format.
 */
package com.drarenor.traveller.main.departures.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.drarenor.traveller.main.departures.timetable.model.ScheduleResponse;
import com.drarenor.traveller.main.transit.Departure;
import com.drarenor.traveller.main.transit.StationInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimetableUtilsTest {
    /**
     * Truncated to whole seconds because the formatted times carry no milliseconds, so a parsed
     * time equals now plus the offset exactly.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    private String at(int minutes) {
        return TimetableUtils.formatDate(new Date(now + minutes * 60000L));
    }

    private String dep(String line, String dir, int minutes, String real, String color) {
        // A colour always comes with black text and platform 2, and real is added only when given.
        return "{\"name\":\"" + line + "\",\"dir\":\"" + dir + "\",\"time\":\"" + at(minutes) + "\""
                + (real == null ? "" : ",\"real\":\"" + real + "\"")
                + (color == null ? "" : ",\"color\":\"" + color + "\",\"textColor\":\"#000000\",\"platform\":\"2\"")
                + "}";
    }

    private ArrayList<StationInfo> parse() {
        String json = "{\"nearby\":["
                + "{\"stop\":{\"name\":\"Quay\",\"distance\":1550,\"x\":11.6,\"y\":48.2},\"departures\":{\"depTimes\":["
                + dep("2", "East", 10, at(12), "#1976D2") + ","
                + dep("1", "North", 5, null, null) + ","
                + dep("1", "North", -5, null, null) + ","
                + dep("1", "North", 15, null, "nope") + ","
                + dep("1", "South", 20, null, null) + ","
                + dep("3", "West", -10, "soon", null) + "]}},"
                + "{\"stop\":{\"name\":\"Gone\",\"distance\":90,\"x\":11.7,\"y\":48.3},\"departures\":{\"depTimes\":["
                + dep("1", "North", -1, null, null) + "]}}]}";
        // Parsed at now, so -5 and -1 count as already left.
        return TimetableUtils.buildStations(new Gson().fromJson(json, ScheduleResponse.class), new Date(now));
    }

    @Test
    public void parsesStopsKeepsComingDeparturesInOrderAndGroupsThem() {
        ArrayList<StationInfo> stations = parse();
        // A stop whose departures have all left is dropped
        assertEquals(1, stations.size());
        StationInfo quay = stations.get(0);
        assertEquals("Quay", quay.name);
        assertEquals(48.2, quay.latitude, 0);
        assertEquals(11.6, quay.longitude, 0);
        // 1550 m is shown rounded to one decimal in km.
        assertEquals("1.6 km", quay.formatDistance());
        assertTrue(quay.accessible);

        List<Departure> deps = quay.departures;
        assertEquals(5, deps.size());
        Departure first = deps.get(0);
        assertEquals("1", first.line);
        assertEquals(now + 5 * 60000L, first.realtimeTime.getTime());
        // With no real time, the real-time value is the timetable time.
        assertEquals(first.realtimeTime, first.scheduledTime);
        // With no colour given, a light grey background with white text is used and there is no
        // platform.
        assertEquals(0xffdfdfdf, first.color);
        assertEquals(Color.WHITE, first.textColor);
        assertNull(first.platform);
        Departure late = deps.get(1);
        assertEquals("2", late.line);
        assertEquals(now + 10 * 60000L, late.scheduledTime.getTime());
        assertEquals(now + 12 * 60000L, late.realtimeTime.getTime());
        assertEquals(Color.parseColor("#1976D2"), late.color);
        assertEquals(Color.BLACK, late.textColor);
        assertEquals("2", late.platform);
        // Index 2 is the +15 departure; its unreadable colour falls back to black.
        assertEquals(Color.BLACK, deps.get(2).color);
        assertEquals("South", deps.get(3).direction);
        // An unreadable real time is kept without one, after the timed ones
        assertNull(deps.get(4).realtimeTime);
        assertEquals("3", deps.get(4).line);

        // Grouped by line, then direction, in time order; no group for the untimed one
        assertEquals(Arrays.asList("1", "2"), new ArrayList<>(quay.realTimeDepartures.keySet()));
        assertEquals(Arrays.asList("North", "South"), new ArrayList<>(quay.realTimeDepartures.get("1").keySet()));
        // North holds +5 and +15 but not the departure at -5, which had already left.
        assertEquals(Arrays.asList(deps.get(0), deps.get(2)), quay.realTimeDepartures.get("1").get("North"));
        assertEquals(Arrays.asList(deps.get(3)), quay.realTimeDepartures.get("1").get("South"));

        // A departure with a real time but no timetable time is kept, with no scheduled time shown
        Departure untabled = TimetableUtils.buildStations(new Gson().fromJson("{\"nearby\":[{\"stop\":{\"name\":\"Mill\","
                + "\"distance\":5,\"x\":1,\"y\":2},\"departures\":{\"depTimes\":[{\"name\":\"4\",\"dir\":\"Up\",\"real\":\"" + at(8)
                + "\"}]}}]}", ScheduleResponse.class), new Date(now)).get(0).departures.get(0);
        assertEquals(now + 8 * 60000L, untabled.realtimeTime.getTime());
        // Without a timetable time, the scheduled text is empty.
        assertEquals("", untabled.formatScheduled());
    }

    @Test
    public void pruningDropsLeftDeparturesAndRegroups() {
        ArrayList<StationInfo> stations = parse();
        StationInfo quay = stations.get(0);
        Departure untimed = quay.departures.get(4);
        TimetableUtils.pruneStations(stations, new Date(now + 11 * 60000L));
        // Line 1 at +5 has left; line 2, due at +10 but running to +12, has not
        assertEquals(Arrays.asList("2", "1", "1", "3"), lines(quay.departures));
        assertTrue(quay.departures.contains(untimed));
        assertEquals(1, quay.realTimeDepartures.get("1").get("North").size());
        assertEquals(Arrays.asList("1", "2"), new ArrayList<>(quay.realTimeDepartures.keySet()));
    }

    private static List<String> lines(List<Departure> deps) {
        List<String> names = new ArrayList<>();
        for (Departure d : deps) {
            names.add(d.line);
        }
        return names;
    }

    @Test
    public void requestCarriesPositionAndTimeInTheReplyFormat() {
        Date time = new Date(now);
        // The base URL is used as given and the parameters are appended directly to it.
        String url = TimetableUtils.buildRequestUrl("http://127.0.0.1:18089/nearby?", 48.2, 11.6, time);
        assertTrue(url, url.startsWith("http://127.0.0.1:18089/nearby?lat=48.2&lon=11.6&time=" + at(0) + "&key="));
        // The city parameter comes last and is empty here.
        assertTrue(url.endsWith("&city="));
        // Times are formatted as date T time to the second, with no zone and no milliseconds.
        assertTrue(at(0).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
    }
}
