/*
 * Gson model for the top-level route reply: the "routes" array is read into Route objects. The
 * list stays null when the key is absent, so getRoutes callers must check for null.
 */
package com.drarenor.traveller.main.departures.route;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteResponse
{

    @SerializedName("routes")
    @Expose
    private List<Route> drarenorRoutes = null;

    public List<Route> getRoutes() {
        return drarenorRoutes;
    }

    @Override
    public String toString() {
        return "DrarenorRoutes{" +
                "drarenorRoutes=" + drarenorRoutes +
                '}';
    }

}
