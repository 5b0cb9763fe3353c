/*
 * Adapts a list of Route objects to an ExpandableListView, with one group per route and one child
 * per RouteSegment. Group rows show the time span, the duration with its fare suffix and the chain
 * of transit line names. Child rows show a colored line badge and the segment's own description.
 * Ids are plain positions and are not stable, and setRoutes swaps the whole list and notifies the
 * view.
 */
package com.drarenor.traveller.main.departures.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarenor.traveller.main.AppStorage;
import com.drarenor.traveller.main.R;

import java.util.List;

/**
 * The route results list: each route's summary is a group, its segments are the children. The
 * group's share button sends Route.describe through AppStorage.shareText.
 */
public class RouteResultsDisplay extends BaseExpandableListAdapter
{
    private final Context context;
    /**
     * The list may be null; only getGroupCount checks for it, reporting zero groups so that no
     * other lookup is asked for.
     */
    private List<Route> routes;

    public RouteResultsDisplay(Context context, List<Route> routes)
    {
        this.context = context;
        this.routes = routes;
    }

    public void setRoutes(List<Route> routes)
    {
        this.routes = routes;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return routes != null ? routes.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return routes.get(groupPosition).getSegments().size();
    }

    @Override
    public Route getGroup(int groupPosition)
    {
        return routes.get(groupPosition);
    }

    @Override
    public RouteSegment getChild(int groupPosition, int childPosition)
    {
        return routes.get(groupPosition).getSegments().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Recycled views are reused as they are, so every field and the share listener are set
        // again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.route_result_group, parent, false);
        final Route route = getGroup(groupPosition);

        // Line names of the transit segments, in riding order.
        String lines = "";
        // A route of walk, bus 12, walk, tram T3 gives "12 › T3"; any mode other than WALKING is
        // read through its transit detail.
        for (RouteSegment segment : route.getSegments())
            if (!segment.getTravelMode().equals("WALKING"))
                lines += (lines.isEmpty() ? "" : " \u203A ") + segment.getTransitDetail().getLineName();

        ((TextView) view.findViewById(R.id.routeTimes)).setText(
                route.getDepartureTime() + " \u2013 " + route.getArrivalTime());
        ((TextView) view.findViewById(R.id.routeDuration)).setText(
                context.getString(R.string.duration) + ": " + route.getDuration() + route.getFareSuffix());
        TextView linesText = (TextView) view.findViewById(R.id.routeLines);
        linesText.setText(lines);
        // An all-walking route leaves the string empty, and the line row is hidden.
        linesText.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
        ((Button) view.findViewById(R.id.routeShareButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener captures this group's route, so a recycled row shares the route it
                // now shows.
                AppStorage.shareText(context, route.describe(context));
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.route_result_segment, parent, false);
        Route route = getGroup(groupPosition);
        RouteSegment segment = getChild(groupPosition, childPosition);

        TextView lineText = (TextView) view.findViewById(R.id.segmentLine);
        if (segment.getTravelMode().equals("WALKING"))
        {
            lineText.setText(R.string.route_walk);
            lineText.setTextColor(0xffffffff);
            // OR-ing with 0xff000000 forces full alpha, so a color of 0x3366cc becomes the opaque
            // 0xff3366cc.
            lineText.setBackgroundColor(segment.getColor() | 0xff000000);
        }
        else
        {
            TransitDetail detail = segment.getTransitDetail();
            lineText.setText(detail.getLineName());
            // Transit segments take both their text and background colors from the transit detail
            // as given.
            lineText.setTextColor(detail.getTextColor());
            lineText.setBackgroundColor(detail.getColor());
        }
        // The same text the shared description uses, plus the segment's duration.
        ((TextView) view.findViewById(R.id.segmentText)).setText(
                segment.describe(context, isLastChild, route.getEndAddress()).trim()
                        + "\n" + segment.getDurationText());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Segment rows cannot be selected.
        return false;
    }
}
