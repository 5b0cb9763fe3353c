/*
 * Transit leg details used by RouteSegment: stops, times, platforms, line styling and a three-line
 * text description. describe combines the reformatting time getters with the optional platform
 * suffixes. Colors go through TimetableUtils.parseColorOrDefault only when the JSON string is
 * non-empty; otherwise a fixed default is returned.
 */
package com.drarenor.traveller.main.departures.route;

import android.content.Context;

import com.drarenor.traveller.main.AppStorage;
import com.drarenor.traveller.main.R;
import com.drarenor.traveller.main.RoutePlannerActivity;
import com.drarenor.traveller.main.departures.timetable.TimetableUtils;

import java.util.Date;
import java.util.List;

public class TransitDetail
{

    private String departurePlatform;
    private String arrivalPlatform;
    private String departureStop;
    private String arrivalStop;
    private String departureTime;
    private String arrivalTime;
    private String lineIconUrl;
    private String color;
    private String textColor;
    private String lineName;
    private int numOfStops = 0;
    private String headsign;
    private List<String> stops;

    /**
     * Returns an empty string when no arrival platform is known, else the localized platform text
     * wrapped in parentheses with a leading space, ready to append after the stop name.
     */
    private String getArrivalPlatformText(Context context)
    {
        String platformText = "";
        if (this.arrivalPlatform != null && !this.arrivalPlatform.isEmpty())
            platformText += (" (" + String.format(context.getResources().getString(R.string.departures_platform), this.arrivalPlatform) + ")");
        return platformText;
    }

    public String getArrivalStop() {
        return arrivalStop;
    }

    /**
     * Like Route.getArrivalTime, this rewrites the field with the display-formatted time on
     * success, so later calls start from the formatted value.
     */
    public String getArrivalTime()
    {
        try
        {
            Date d = AppStorage.getTimeFormat(arrivalTime).parse(arrivalTime);
            arrivalTime = (RoutePlannerActivity.getTimeFormat().format(d));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return arrivalTime;
    }

    public int getColor() {
        int displayColor = 0xff5b5b5b; // default color
        if (this.color != null && !this.color.isEmpty())
            displayColor = TimetableUtils.parseColorOrDefault(this.color);
        return displayColor;
    }

    private String getDeparturePlatformText(Context context)
    {
        String platformText = "";
        if (this.departurePlatform != null && !this.departurePlatform.isEmpty())
            platformText += (" (" + String.format(context.getResources().getString(R.string.departures_platform), this.departurePlatform) + ")");
        return platformText;
    }

    public String getDeparturePlatform() { return departurePlatform; }

    public String getDepartureStop()
    {
        return departureStop;
    }

    public String getDepartureTime()
    {
        try
        {
            Date d = AppStorage.getTimeFormat(departureTime).parse(departureTime);
            departureTime = RoutePlannerActivity.getTimeFormat().format(d);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return departureTime;
    }

    public String getHeadsign() { return headsign; }

    public String getLineIconUrl() {
        return lineIconUrl;
    }

    public String getLineName() {
        return lineName;
    }

    /**
     * Returns numOfStops minus one; for example 5 gives 4, and the default 0 gives -1 when no
     * count was set.
     */
    public int getStopCount() { return numOfStops - 1; }

    public List<String> getStops() { return stops; }

    public int getTextColor()
    {
        int displayColor = 0xffffffff;
        if (this.textColor != null && !this.textColor.isEmpty())
        {
            displayColor = TimetableUtils.parseColorOrDefault(this.textColor);
        }
        return displayColor;
    }

    /**
     * Produces a heading line "line → headsign" followed by departure and arrival lines, each with
     * a localized label, reformatted time, stop name and optional platform; calling it also
     * updates the stored times.
     */
    public String describe(Context context)
    {
        return lineName + " \u2192 " + headsign + "\n"
                + context.getString(R.string.time_picker_leave) + ": " + getDepartureTime() + " " + departureStop + getDeparturePlatformText(context) + "\n"
                + context.getString(R.string.time_picker_arrive) + ": " + getArrivalTime() + " " + arrivalStop + getArrivalPlatformText(context) + "\n";
    }

}
