/*
 * Represents one transit departure: scheduled and realtime times, line, direction, platform and
 * display colours. Departures sort by realtime time. copy makes a new Departure sharing the same
 * Date objects. The format methods return an empty string for a missing time, using a shared
 * day-month format or the app-wide time format from HomeActivity.
 */
package com.drarenor.traveller.main.transit;

import android.graphics.Color;

import com.drarenor.traveller.main.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Departure implements Comparable<Departure> {

    public Date realtimeTime;
    public Date scheduledTime;
    public String line;
    public String direction = "";
    /**
     * The colour of the line's text, white when none was given.
     */
    public int textColor = Color.WHITE;
    public int color = 0xffdfdfdf;
    public String platform = null;

    /**
     * Carried over by copy but never set by the public constructor, so it stays 0 there.
     */
    private long id = 0;

    /**
     * Static and shared by every Departure; SimpleDateFormat keeps internal state, so formatDate
     * calls must not run on several threads at once.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM", Locale.getDefault());

    private Departure() {
        super();
    }

    @Override
    public int compareTo(Departure other) {
        // A missing realtime on either side makes the two compare as equal.
        if ((realtimeTime != null) && (other.realtimeTime != null)) {
            return realtimeTime.compareTo(other.realtimeTime);
        } else {
            return 0;
        }
    }

    public Departure copy() {
        Departure newDeparture = new Departure();
        // Dates are shared, not cloned, so changing a Date in place affects both the original and
        // the copy.
        newDeparture.realtimeTime = realtimeTime;
        newDeparture.scheduledTime = scheduledTime;
        newDeparture.line = line;
        newDeparture.direction = direction;
        newDeparture.textColor = textColor;
        newDeparture.color = color;
        newDeparture.id = id;
        newDeparture.platform = platform;
        return newDeparture;
    }

    public String formatDate() {
        return realtimeTime != null ? dateFormat.format(realtimeTime) : "";
    }

    public String formatRealtime() {
        return realtimeTime != null ? HomeActivity.getTimeFormat().format(realtimeTime) : "";
    }

    public String formatScheduled() {
        return scheduledTime != null ? HomeActivity.getTimeFormat().format(scheduledTime) : "";
    }

    @Override
    public String toString() {
        return String.format("Departure [realtime=%s, line=%s, direction=%s]", realtimeTime, line, direction);
    }

    public Departure(Date pScheduledTime, Date pRealtimeTime, String pLine, String pDirection, int pTextColor, int pColor, String pPlatform) {
        scheduledTime = pScheduledTime;
        realtimeTime = pRealtimeTime;
        line = pLine;
        direction = pDirection;
        textColor = pTextColor;
        color = pColor;
        platform = pPlatform;
    }
}
