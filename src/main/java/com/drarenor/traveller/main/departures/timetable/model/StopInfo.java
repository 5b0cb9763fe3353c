/*
 * Gson model with a stop's name, distance, x and y. The boxed Integer and Double fields stay null
 * when a key is absent, so callers that unbox them must check for null first.
 */
package com.drarenor.traveller.main.departures.timetable.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopInfo
{

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("distance")
    @Expose
    private Integer distance;
    @SerializedName("x")
    @Expose
    private Double x;
    @SerializedName("y")
    @Expose
    private Double y;

    public Integer getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

}
