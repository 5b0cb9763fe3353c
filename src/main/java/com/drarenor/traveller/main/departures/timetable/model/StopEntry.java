/*
 * Pairs a stop's StopInfo from "stop" with its Departures from "departures", so the departure rows
 * are reached through getDepartures().getDepTimes().
 */
package com.drarenor.traveller.main.departures.timetable.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopEntry
{

    @SerializedName("departures")
    @Expose
    private Departures departures;
    @SerializedName("stop")
    @Expose
    private StopInfo stop;

    public Departures getDepartures() {
        return departures;
    }

    public StopInfo getStop() {
        return stop;
    }
}
