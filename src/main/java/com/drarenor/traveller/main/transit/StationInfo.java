/*
 * Describes a transit station: its id, name, distance text, address, coordinates and
 * accessibility. Departures are kept both as a flat list and in sorted maps nested under two
 * string keys. Stations are built only through createStationInfo or copy, and each starts with
 * empty departure collections. copy duplicates every Departure in the flat list but leaves
 * realTimeDepartures and lines empty in the new station. formatDistance turns the distance string,
 * in metres, into metre or kilometre text.
 */
package com.drarenor.traveller.main.transit;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class StationInfo {

    private StationInfo() {

    }

    public static StationInfo createStationInfo(String pID, String pName, String pDistance, String pAddress, double pLatitude, double pLongitude, boolean pAccessible) {
        StationInfo station = new StationInfo();
        station.id = pID;
        station.name = pName;
        station.distance = pDistance;
        station.address = pAddress;
        station.latitude = pLatitude;
        station.longitude = pLongitude;
        station.accessible = pAccessible;
        return station;
    }

    /**
     * Each copy is added at the running index, which is always the end, so the original order is
     * kept.
     */
    private List<Departure> copyDepartures() {
        List<Departure> newDepartures = new LinkedList<Departure>();
        int index = 0;
        for (Departure dep : departures) {
            newDepartures.add(index, dep.copy());
            index++;
        }
        return newDepartures;
    }

    public StationInfo copy() {
        StationInfo info = new StationInfo();
        info.id = id;
        info.name = name;
        info.address = address;
        info.distance = distance;
        // departures is final, so the copy fills its own empty list instead of replacing it.
        info.departures.addAll(copyDepartures());
        info.accessible = accessible;
        info.latitude = latitude;
        info.longitude = longitude;
        return info;
    }

    public String id;
    public String name;
    public String distance;
    public String address;
    public double longitude;
    public double latitude;
    public boolean accessible;

    public final List<Departure> departures = new LinkedList<Departure>();
    /**
     * Keys are held in sorted order, so iteration and toString list them alphabetically.
     */
    public TreeMap<String, TreeMap<String, List<Departure>>> realTimeDepartures = new TreeMap<String, TreeMap<String, List<Departure>>>();

    private final Multimap<String, String> lines = LinkedListMultimap.create();

    public String formatDistance() {
        String result = "";
        if ((distance != null) && (!distance.isEmpty())) {
            // distance must be a whole-number string such as "850"; Integer.parseInt throws
            // NumberFormatException for anything else.
            int parsedDistance = Integer.parseInt(distance);
            if (parsedDistance > 1000) {
                // Rounded to tenths of a kilometre, so 1550 gives 1.6 km, and 1000 itself stays as
                // "1000 m".
                result = (Math.round(parsedDistance / 100.0) / (double) 10) + " km";
            } else {
                // 1000 and below stay in metres, e.g. 850 gives "850 m".
                result = parsedDistance + " m";
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("StationInfo [id=%s, name=%s, address=%s, distance = %s, lat=%s, lon=%s, lines=%s, realTimeDep=%s]", id, name, address, distance, latitude, longitude, lines.keySet(), realTimeDepartures);
    }
}
