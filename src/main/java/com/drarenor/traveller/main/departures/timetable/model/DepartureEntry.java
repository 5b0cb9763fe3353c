/*
 * Gson model for one departure row, mapped from the JSON keys name, time, real, dir, color,
 * platform and textColor. Getters turn the optional color strings into ints, using a fixed default
 * when they are empty, and choose between the scheduled and the "real" time for display.
 */
package com.drarenor.traveller.main.departures.timetable.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.drarenor.traveller.main.departures.timetable.TimetableUtils;

public class DepartureEntry
{

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("real")
    @Expose
    private String real;
    @SerializedName("dir")
    @Expose
    private String dir;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("textColor")
    @Expose
    private String textColor;

    /**
     * Gson uses this no-argument constructor to create instances before filling the fields.
     */
    public DepartureEntry() {}

    public int getColor()
    {
        int displayColor = 0xffdfdfdf;
        if (this.color != null && !this.color.isEmpty())
        {
            displayColor = TimetableUtils.parseColorOrDefault(this.color);
        }
        return displayColor;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Example: time "12:05" with real "12:08" shows 12:08; with real null or empty, 12:05 is
     * shown.
     */
    public String getDisplayTime() {
        String displayTime = time;
        // Prefer the "real" time over the scheduled time when it is present
        if (this.real != null && !this.real.isEmpty())
            displayTime = this.real;
        return displayTime;
    }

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
     * Always the scheduled value, unlike getDisplayTime.
     */
    public String getTime()
    {
        return time;
    }
}
