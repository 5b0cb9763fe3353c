/*
 * Gson wrapper around the "depTimes" array of DepartureEntry rows for one stop; the list is null
 * when the key is missing.
 */
package com.drarenor.traveller.main.departures.timetable.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Departures {

    @SerializedName("depTimes")
    @Expose
    private java.util.List<DepartureEntry> depTimes = null;

    public List<DepartureEntry> getDepTimes() {
        return depTimes;
    }

}
