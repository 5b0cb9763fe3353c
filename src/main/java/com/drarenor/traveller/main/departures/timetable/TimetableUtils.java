package com.drarenor.traveller.main.departures.timetable;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.drarenor.traveller.main.AppStorage;
import com.drarenor.traveller.main.departures.timetable.model.DepartureEntry;
import com.drarenor.traveller.main.departures.timetable.model.ScheduleResponse;
import com.drarenor.traveller.main.departures.timetable.model.StopEntry;
import com.drarenor.traveller.main.departures.timetable.model.StopInfo;
import com.drarenor.traveller.main.transit.Departure;
import com.drarenor.traveller.main.transit.StationInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class TimetableUtils {

    /**
     * Builds the API request URL string
     * @param currentTime Current android system time
     * @return a complete request string that the API can process
     */
    public static String buildRequestUrl(String server, double latitude, double longitude, Date currentTime) {
        String request = server;
        request += "lat="+String.valueOf(latitude);
        request += "&lon="+String.valueOf(longitude);
        request += "&time="+TimetableUtils.formatDate(currentTime);
        // The key is built from the same formatted time string sent as the time parameter, so both
        // must use formatDate.
        request += "&key="+AppStorage.computeRequestKey(latitude, longitude, TimetableUtils.formatDate(currentTime));
        request += "&city=";
        return request;
    }

    /**
     * Removes departures that appear before the given time from each station and regroups them.
     * @param oldResults may contain old departures
     * @param currentTime The current time, used to compare departures to
     * @return the same list with the old departures removed
     */
    public static ArrayList<StationInfo> pruneStations(ArrayList<StationInfo> oldResults, Date currentTime) {
        for (int i = 0; i < oldResults.size(); i++) {
            StationInfo station = oldResults.get(i);
            Iterator<Departure> itr = station.departures.iterator();

            // remove departures that are older than the current time
            while (itr.hasNext()) {
                Departure d = itr.next();
                if (d.realtimeTime != null && d.realtimeTime.before(currentTime)) {
                    itr.remove();
                }
            }
            // Grouping is rebuilt after pruning so realTimeDepartures no longer holds removed
            // departures.
            TimetableUtils.groupDepartures(station);
        }

        return oldResults;
    }

    /**
     * Generates station array from stop data.
     * Accessible is set to true for every station that has departures.
     * @param scheduleResponse Includes all stops within search radius.
     * @param currentTime Current android system time
     * @return stations stations in search radius
     */
    public static ArrayList<StationInfo> buildStations(ScheduleResponse scheduleResponse, Date currentTime) {
        ArrayList<StationInfo> stations = new ArrayList<>();

        // create a station for every stop entry, associate its upcoming departures to it
        // and add it to the list of stations if it has any
        if (scheduleResponse.getNearby() != null) {
            for (StopEntry stopEntry : scheduleResponse.getNearby()) {

                StopInfo stopInfo = stopEntry.getStop();
                StationInfo station = StationInfo.createStationInfo("", stopInfo.getName(),
                        stopInfo.getDistance() + "", "", stopInfo.getY(), stopInfo.getX(), true);

                List<Departure> departures = new ArrayList<>();
                for ( DepartureEntry deptime : stopEntry.getDepartures().getDepTimes() ) {
                    Date scheduleTime = parseDate(deptime.getTime());
                    Date realTime = parseDate(deptime.getDisplayTime());

                    // Departures whose real-time value has passed are dropped; those with an
                    // unparsable real-time value are kept with a null real time.
                    if (realTime != null && realTime.before(currentTime)) continue;

                    departures.add(new Departure(scheduleTime, realTime, deptime.getName(),
                                deptime.getDir(), deptime.getTextColor(), deptime.getColor(), deptime.getPlatform()));
                }
                if (departures.size() > 0) {
                    station.departures.addAll(departures);
                    station.accessible = true;
                    // sort the departure entries in order of when they will occur
                    // makes use of compareTo method
                    Collections.sort(station.departures);
                    TimetableUtils.groupDepartures(station);
                    stations.add(station);
                }
            }

        }

        return stations;
    }

    /**
     * The Date Format that must be used for making requests to the API.
     * @return a SimpleDateFormat object for yyyy-MM-dd'T'HH:mm:ss
     */
    private static DateFormat createDateFormat() {
        // A new SimpleDateFormat is created per call because instances are not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    /**
     * Formats a date for requests.
     * @param date The date object
     * @return formatted date
     */
    public static synchronized String formatDate(Date date) {
        return createDateFormat().format(date);
    }

    /**
     * Parse departure time
     * @param dateString the time string
     * @return the parsed date, or null if it cannot be parsed
     */
    private static Date parseDate(String dateString) {
        try {
            return createDateFormat().parse(dateString);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Gets the address of the given coordinates using the Geocoder
     * @param context Context of the application
     * @param latitude Latitude coordinates
     * @param longitude Longitude coordinates
     * @return an address if found, otherwise ""
     */
    public static String reverseGeocode(Context context, double latitude, double longitude){
        String loc = "" ;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Requests at most one address; an empty result would make get(0) throw, which the
            // catch turns into an empty string.
            List<Address> result = geocoder.getFromLocation(latitude, longitude, 1);

            if (result != null) {
                Address address = result.get(0);
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i));
                    // Each address line ends with a newline, including the last.
                    sb.append("\n");
                }
                loc = sb.toString();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return loc;
    }

    /**
     * Groups the upcoming departures by line and direction into a treemap for easy rendering
     * @param station the station whose departures are grouped
     */
    public static void groupDepartures(StationInfo station) {
        List<Departure> departures = station.departures;
        TreeMap<String, TreeMap<String, List<Departure>>> realtimeDepartures = new TreeMap<String, TreeMap<String, List<Departure>>>();
        station.realTimeDepartures = realtimeDepartures;
        for (int i = 0; i < departures.size(); i++) {
            Departure dep = departures.get(i);
            // Departures without a real-time value or already past are left out of the grouping.
            if (dep.realtimeTime == null || new Date().getTime() > dep.realtimeTime.getTime()) continue;
            TreeMap<String, List<Departure>> lineMap = new TreeMap<String, List<Departure>>();
            if (realtimeDepartures.get(dep.line) != null) {
                TreeMap<String, List<Departure>> directionsMap = realtimeDepartures.get(dep.line);
                // computeIfAbsent is only available from API level 24, so older versions take the
                // branch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    directionsMap.computeIfAbsent(dep.direction, k -> new ArrayList<Departure>())
                            .add(dep);
                } else {
                    if (directionsMap.get(dep.direction) == null) {
                        // On older versions only the first departure per direction is stored, and
                        // the list from Arrays.asList is fixed-size, so it cannot be added to
                        // later.
                        directionsMap.put(dep.direction, Arrays.asList(dep));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    lineMap.computeIfAbsent(dep.direction, k -> new ArrayList<Departure>())
                            .add(dep);
                } else {
                    lineMap.put(dep.direction, Arrays.asList(dep));
                }

                // A line is entered only when first seen; later departures of that line go through
                // the branch above.
                realtimeDepartures.put(dep.line, lineMap);
            }
        }
    }

    public static int parseColorOrDefault(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            // Any color string Color.parseColor rejects falls back to black.
            return Color.BLACK;
        }
    }
}
