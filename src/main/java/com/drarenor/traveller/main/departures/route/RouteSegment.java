/*
 * One leg of a route, either walking or transit; WALKING is the only mode handled here, and every
 * other mode defers color, title and description to its TransitDetail. Text getters prefer
 * preformatted strings and fall back to values formatted from the numeric fields.
 */
package com.drarenor.traveller.main.departures.route;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.drarenor.traveller.main.AppStorage;
import com.drarenor.traveller.main.R;

public class RouteSegment
{

    private String travelMode;
    private String distanceText;
    private double distance;
    private String duration;
    private int durationValue;
    private String maneuver;
    private String instruction;
    private LatLng start;
    private TransitDetail transitDetail;

    private int length;

    /**
     * Fallback example: distance 2345 gives Math.round(23.45) = 23, then "2.3 km"; 1000 is not
     * above the threshold and prints "1000 m", and 999.7 truncates to "999 m".
     */
    public String getDistanceText() {
        return (distanceText != null && !distanceText.isEmpty()) ? distanceText : ((distance > 1000) ? ((Math.round(distance / 100) / 10.0) + " km") : (((int) distance) + " m"));
    }

    public String getDurationText() {
        return (duration != null && !duration.isEmpty()) ? duration : AppStorage.formatDuration(durationValue);
    }

    public String getInstruction() {
        return instruction;
    }


    /**
     * travelMode must be non-null, and any non-walking segment needs a transitDetail, or this
     * throws NullPointerException; getTitle and describe share the same rule.
     */
    public int getColor()
    {
        return getTravelMode().equals("WALKING") ? 0x59EF6C00 : transitDetail.getColor();
    }


    public String getTitle()
    {
        return getTravelMode().equals("WALKING") ? instruction : transitDetail.getArrivalStop();
    }

    public String describe(Context context, boolean isLast, final String destination)
    {
        if (getTravelMode().equals("WALKING"))
            return isLast ? context.getString(R.string.walk_to_direction, destination) + " (" + getDistanceText() + ")\n" : context.getString(R.string.walk_to_direction, instruction) + " (" + getDistanceText() + ")\n";
        return transitDetail.describe(context);
    }

    public TransitDetail getTransitDetail()
    {
        return transitDetail;
    }

    public String getTravelMode()
    {
        return travelMode;
    }

}
