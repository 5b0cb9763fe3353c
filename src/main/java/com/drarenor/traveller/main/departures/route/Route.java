/*
 * Holds one planned journey and turns it into map overlays and shareable text. The ordered points
 * list drives the map: getMarkers and getPolylines walk it by index and pair each in-between point
 * or leg with the segment at the matching position, while getBounds fits all points. describe and
 * toString build text from the summary, fare and duration helpers plus each RouteSegment's own
 * description. The time getters reformat their stored strings in place, so the fields change after
 * the first call.
 */
package com.drarenor.traveller.main.departures.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.drarenor.traveller.main.AppStorage;
import com.drarenor.traveller.main.R;
import com.drarenor.traveller.main.RoutePlannerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Route
{
    private String name;
    private String copyright;
    private String warning;
    private String country;
    private String departureTime;
    private String tariff;
    private String polyline;
    private String startAddressText;
    private String endAddressText;
    private String arrivalTime;
    private String durationText;
    private List<RouteSegment> segments = new ArrayList<RouteSegment>();

    private LatLngBounds latLgnBounds;
    private int length;
    private int distanceValue;
    private int durationValue;
    private String distanceText;
    /**
     * Ordered coordinates: index 0 is the start and the last index the destination; point p is
     * where segment p - 1 ends and segment p begins.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
    private PolylineOptions polyOptions;

    /**
     * Parses arrivalTime with the pattern AppStorage picks for that string, re-formats it with the
     * planner's display format and stores the result back in the field; any exception is printed
     * and the current value is returned unchanged.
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

    /**
     * Same in-place reformatting as getArrivalTime, applied to departureTime.
     */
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

    /**
     * Prefers the duration text sent with the route; when it is null or empty, falls back to
     * AppStorage.formatDuration of the numeric durationValue.
     */
    public String getDuration()
    {
        return (durationText != null && !durationText.isEmpty()) ? durationText : AppStorage.formatDuration(durationValue);
    }

    public String getEndAddress()
    {
        return endAddressText;
    }

    /**
     * LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so this
     * needs at least one point.
     */
    public LatLngBounds getBounds()
    {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : points) builder.include(p);
        return builder.build();
    }

    /**
     * Builds one marker per point: a circle icon for the start, a shared dot icon for each
     * in-between point titled by the leg that ends there, and a default green pin for the
     * destination. Point p reads segment p - 1, so with 4 points segments 0 and 1 are read; an
     * empty points list makes points.get(0) throw.
     */
    public ArrayList<MarkerOptions> getMarkers(Context context)
    {
        ArrayList<MarkerOptions> markerOpts = new ArrayList<MarkerOptions>();

        // Add a marker for start location
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(toBitmapDescriptor(context, R.drawable.ic_circle));
        markerOptions.anchor(0.5f, 0.5f); // Center the anchor
        markerOptions.position(points.get(0));
        markerOptions.title(startAddressText);
        markerOpts.add(markerOptions);

        // Loop thru in between points and add markers
        BitmapDescriptor markerIcon = toBitmapDescriptor(context, R.drawable.ic_dot_and_circle);
        // With a single point this loop adds nothing, and the start and end markers share that one
        // position.
        for (int p = 1; p < points.size() - 1; ++p)
        {
            MarkerOptions markerOptionsTrans = new MarkerOptions();
            markerOptionsTrans.icon(markerIcon);
            markerOptionsTrans.anchor(0.5f, 0.5f); // Center the anchor
            markerOptionsTrans.position(points.get(p));
            markerOptionsTrans.title(segments.get(p - 1).getTitle());
            markerOpts.add(markerOptionsTrans);
        }

        // Add a marker for destination
        MarkerOptions markerOptionsEnd = new MarkerOptions();
        markerOptionsEnd.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        markerOptionsEnd.title(getEndAddress());
        markerOptionsEnd.position(points.get(points.size() - 1));
        markerOpts.add(markerOptionsEnd);

        return markerOpts;
    }

    public String getName() { return name; }

    /**
     * Draws one two-point polyline per leg, colored by the segment at the same index, or by the
     * fixed fallback color when segments has no entry there. With 3 points the lines are 0→1 and
     * 1→2: ni starts at 1 and is set to p + 1 after each increment; fewer than two points yield an
     * empty list.
     */
    public ArrayList<PolylineOptions> getPolylines()
    {
        ArrayList<PolylineOptions> polylineOpts = new ArrayList<PolylineOptions>();
        if (points.size() > 1)
            for (int p = 0, ni = 1; p < points.size()-1; ++p, ni = p + 1)
            {
                PolylineOptions polylineOption = new PolylineOptions();
                polylineOption.add(points.get(p), points.get(ni)).width(15).color(segments.size() > p ? segments.get(p).getColor() : 0xffdfdfdf);
                polylineOpts.add(polylineOption);
            }
        return polylineOpts;
    }

    private String getShareUrl() { return "https://play.google.com/store/apps/details?id=com.drarenor.traveller.main"; }

    /**
     * Starts with buildSummary, adds one bulleted line per segment and ends with the share link.
     * Only the final segment is told it is last, so a final walking leg names endAddressText
     * instead of its own instruction.
     */
    public String describe(Context context)
    {
        String description = buildSummary(context);
        for (int s = 0; s < segments.size(); ++s)
        {
            RouteSegment segment = segments.get(s);
            description += "\n\u25CF " + segment.describe(context, s == segments.size() - 1, endAddressText);
        }
        description += "\n" + getShareUrl();
        return description;
    }

    public List<RouteSegment> getSegments()
    {
        return segments;
    }

    public String getStartAddress() {
        return startAddressText;
    }

    @Override
    public String toString()
    {
        return "Route from " + startAddressText + " to " + endAddressText + ":\n" +
                "Approx duration: " + getDuration() + "\n" +
                "Approx fare: " + getFareSuffix() + "\n" +
                "\n" + segments.toString();
    }

    /**
     * Rasterizes a drawable resource at its intrinsic size into an ARGB_8888 bitmap for use as a
     * marker icon. setBounds must come first, since a drawable with empty bounds draws nothing
     * onto the canvas.
     */
    private BitmapDescriptor toBitmapDescriptor(Context context, int vectorResId)
    {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Uses the route name as the heading when one is set; otherwise the heading names both start
     * and end addresses. Both forms end with the duration and the fare line, which may be empty.
     */
    private String buildSummary(Context context)
    {
        if (name != null)
            return context.getString(R.string.hint_start_location) + " " + name + ":\n" +
                    context.getString(R.string.duration) + ": " + getDuration() + "\n" +
                    getFareText(context) + "\n";
        return context.getString(R.string.hint_start_location) + " " + startAddressText + " " + context.getString(R.string.hint_destination) + " " + endAddressText + ":\n" +
                context.getString(R.string.duration) + ": " + getDuration() + "\n" +
                getFareText(context) + "\n";
    }

    /**
     * Example: a durationValue of 7201, or an empty tariff, yields an empty string, so no fare
     * line appears in the summary.
     */
    private String getFareText(Context context)
    {
        // Fare is only shown for durations up to 7200
        return (durationValue <= 72 * 100 && tariff != null && !tariff.isEmpty()) ? ( context.getString(R.string.fare) + ": " + tariff + "\n" ) : "";
    }

    /**
     * Same test as getFareText, but yields a bracketed suffix for toString; a tariff of "2.40"
     * gives " (2.40)".
     */
    public String getFareSuffix()
    {
        // Fare is only shown for durations up to 7200
        return (durationValue <= 72 * 100 && tariff != null && !tariff.isEmpty()) ? ( " (" + tariff + ")" ) : "";
    }

    public void setEndAddress(String address)
    {
        endAddressText = address;
    }

    public void setStartAddress(String address)
    {
        startAddressText = address;
    }

}
