/*
 * Top-level Gson model of a schedule reply: the "nearby" array holds StopEntry items and stays
 * null if absent.
 */
package com.drarenor.traveller.main.departures.timetable.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleResponse
{

    @SerializedName("nearby")
    @Expose
    private List<StopEntry> nearby = null;

    public List<StopEntry> getNearby() {
        return nearby;
    }
}
