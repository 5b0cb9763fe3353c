package com.drarenor.traveller.main.departures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.traveller.main.Analytics;
import com.drarenor.traveller.main.HomeActivity;
import com.drarenor.traveller.main.R;
import com.drarenor.traveller.main.departures.timetable.TimetableUtils;
import com.drarenor.traveller.main.transit.Departure;
import com.drarenor.traveller.main.transit.StationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The adapter for the list of stations.
 * Handles creation, population, and updating of views.
 */
public class StationListAdapter extends BaseAdapter {

    /**
     * The application context. Used for accessing method resources.
     */
    private static Context appContext;

    /**
     * The layout inflater for this adapter
     */
    private static LayoutInflater inflater;

    /**
     * List of all transit stations in view.
     */
    private ArrayList<StationInfo> stations;

    private static DepartureListAdapter departureAdapter;

    /**
     * Are we currently displaying a departure screen dialog?
     */
    public static boolean dialogShowing = false;

    public StationListAdapter(Context context, ArrayList<StationInfo> results) {
        appContext = context; // get the context of the activity
        stations = results;
        // the layout inflater for the departure screen dialog. must be initialized in the constructor
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adapter view for this list.
     * The station name, the real-time status and the next departures per line are displayed for each item.
     *
     * @param position    index of the item if the list
     * @param convertView the view for this item
     * @param parent      the parent group
     * @return the view for this item
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // station_list_item layout
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.station_list_item_with_next_deps, parent, false);
        }

        final StationInfo station = stations.get(position);

        // set station name
        TextView stationName = convertView.findViewById(R.id.station_name);

        ImageView realTimeStatus = convertView.findViewById(R.id.realTimeStatus);
        LinearLayout depLinesLayout = convertView.findViewById(R.id.depLineContainer);

        stationName.setText(station.name);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send analytics about which station it was taken on:
                Analytics.trackViewStationDepartures(position, "DepartureList");
                // A copy is passed so later pruning of this station's departures by the dialog
                // adapter does not alter the list row.
                showDepartureDialog(station.copy());
            }
        });

        if (station.accessible) {
            realTimeStatus.setVisibility(View.VISIBLE);
        }
        else realTimeStatus.setVisibility(View.GONE);

        // Maps line name to direction to departures, already sorted by key; it is rebuilt by
        // TimetableUtils.groupDepartures and may be null if never grouped, which the catch below
        // absorbs.
        TreeMap<String, TreeMap<String, List<Departure>>> lines = station.realTimeDepartures;

        try {
        // Recycled row views still hold the previous station's line groups, so they must be
        // cleared before adding new ones.
        depLinesLayout.removeAllViews();

        // For each line, a view with the line symbol and its departure times is added to the parent.
            Set<String> keysMainTreeMap = lines.keySet();
            int i = 0;
            for (String key : keysMainTreeMap) {

                TreeMap<String, List<Departure>> subTreeMap = lines.get(key);
                boolean last = false;
                // Only the final line group hides its separator, so the index tracks position in
                // the sorted key set.
                if (i == keysMainTreeMap.size() - 1) {
                    last = true;
                }
                addLineGroup(depLinesLayout, key, subTreeMap, last);
                i++;
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Constructs the departure list dialog.
     *
     * @param station the station associated with the popup
     */
    public static void showDepartureDialog(final StationInfo station) {

        // create the adapter that will be responsible for displaying the departure list
        departureAdapter = new DepartureListAdapter(appContext, station);

        // location of the layout for the departure list
        View depListLayout = inflater.inflate(R.layout.departure_list_dialog, null);

        // views for the information contained in the layout
        TextView stationNameTextView = depListLayout.findViewById(R.id.station_name);
        TextView stationAddressTextView = depListLayout.findViewById(R.id.stationAddress);
        TextView walkDistance = depListLayout.findViewById(R.id.walkDistance);
        ImageView closeButton = depListLayout.findViewById(R.id.closeButton);
        ImageView realTimeStatus = depListLayout.findViewById(R.id.realTimeStatus);
        TextView noDataMessage = depListLayout.findViewById(R.id.noDataMessage);
        if (station.departures.size() > 0) noDataMessage.setVisibility(View.GONE);

        // populate the dialog views
        stationNameTextView.setText(station.name);
        // if the station address needs to be loaded
        if (station.address.isEmpty()) {
            // The geocoded address is cached on the station copy so it is not looked up again for
            // this dialog.
            station.address = TimetableUtils.reverseGeocode(appContext, station.latitude, station.longitude);
        }
        stationAddressTextView.setText(station.address);
        walkDistance.setText(station.formatDistance());

        // if the station is part of a provider with real-time information, show the real-time symbol.

        if (station.accessible) realTimeStatus.setVisibility(View.VISIBLE);
        else realTimeStatus.setVisibility(View.GONE);

        // set the adapter for the list view
        ListView listView = depListLayout.findViewById(R.id.depList);
        listView.setAdapter(departureAdapter);

        // create the dialog, add the layout, and show it
        final Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(depListLayout);

        // if the user closes the dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                dialogShowing = false;
            }
        });

        // if the user clicks outside the dialog
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogShowing = false;
            }
        });

        // the dialog is only shown while the activity is not finishing
        if (!((Activity) appContext).isFinishing()) {
            dialog.show();
            dialogShowing = true;
        }
    }

    /**
     * Replaces the list of stations and, if the departure dialog is showing,
     * refreshes its departure list as well.
     *
     * @param results all transit stations found from the data response
     */
    public void updateStations(ArrayList<StationInfo> results) {
        stations = results;
        // HomeActivity.dataMessageText must already exist, since it is reached statically here.
        if (results.size() > 0) HomeActivity.dataMessageText.setVisibility(View.GONE);

        // if there is currently a dialog showing, the departure list adapter will update as well
        if (departureAdapter != null) {
            // The dialog's adapter holds the station copy, so refresh only prunes past departures
            // from that copy.
            if (dialogShowing) {
                departureAdapter.refresh();
            }
        }

        notifyDataSetChanged();
    }

    private String formatTimeUntil(long timeUntilMillis) {
        // Prints minutes if less than 60
        if (timeUntilMillis < DateUtils.HOUR_IN_MILLIS){
            // Integer division truncates, so 59 minutes 59 seconds shows as 59' and 90 minutes
            // shows as 1h.
            return (int) (timeUntilMillis / DateUtils.MINUTE_IN_MILLIS) + "'"; // Minutes
        }
        return (int) (timeUntilMillis / DateUtils.HOUR_IN_MILLIS) + "h"; //Hours
    }

    protected String buildTimesHtml(List<Long> departureTimes, long currentTimeMs) {
        if(departureTimes.size() == 0) {
            return "";
        }
        // The first time is shown bold and in full; for example 5 minutes ahead gives 300000 ms,
        // formatted as 5'.
        long firstTimeMs = Math.abs(currentTimeMs - departureTimes.get(0));

        StringBuilder html = new StringBuilder();

        List<String> nextTimesStrings = new ArrayList<>();

        // Append up to two more upcoming times, stopping after one that is more than 90 minutes away
        if (departureTimes.size() > 1) {
            html.append(", ");
            html.append("<small>");
            for (int i = 1; i < departureTimes.size(); i++) {
                long currentTimeMsDiff = Math.abs(currentTimeMs - departureTimes.get(i));
                nextTimesStrings.add(StationListAdapter.this.formatTimeUntil(currentTimeMsDiff));
                // At most two extra times are listed (indices 1 and 2), and the list stops early
                // once one is over 90 minutes away, though that one is still shown.
                if (i >= 2 || currentTimeMsDiff > 90 * 60 * 1000 /*90 minutes */) {
                    break;
                }
            }
            html.append(TextUtils.join(", ", nextTimesStrings));
            html.append("</small>");
        }
        return "<b>"+formatTimeUntil(firstTimeMs)+"</b>"+html;
    }

    private void addLineGroup(ViewGroup depLinesLayout, String lineName, TreeMap<String, List<Departure>> treeMap, boolean last) {
        try {
            // add all departure time layouts using the area provided to each line symbol
            // create a text view for the currently selected line (button on left side)
            View lineLayout = inflater.inflate(R.layout.dep_line_linear_layout, null);
            View lineSeparator = lineLayout.findViewById(R.id.lineSeparator);
            TextView lineNumberView = lineLayout.findViewById(R.id.symbol);
            LinearLayout depTimeContainer = lineLayout.findViewById(R.id.depTimeContainer);
            depTimeContainer.removeAllViews();
            // Colors for the line symbol come from the first departure of the first direction; an
            // empty map or list throws and is logged by the catch.
            Departure departure = treeMap.firstEntry().getValue().get(0);
            int i = 0;
            for (String direction : treeMap.keySet()) {
                List<Departure> value = treeMap.get(direction);

                boolean innerLast = false;
                if (i == treeMap.size() - 1) {
                    innerLast = true;
                }

                addDepartureTimes(depTimeContainer, direction, value, innerLast);
                if (departure == null) {
                    departure = treeMap.get(direction).get(0);
                }
                i++;
            }

            lineNumberView.setText(lineName);
            lineNumberView.setTextColor(departure.textColor);
            lineNumberView.setBackgroundColor(departure.color);

            // new dep_time_line_layout. add to parent
            depLinesLayout.addView(lineLayout);
            if (last) lineSeparator.setVisibility(View.GONE);
        }
        catch(Exception e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * This is used to display the departure direction, time, and platform on each item in the list view.
     *
     * @param lineLayout  the line for which all departures will be added to
     * @param deps        the list of departures associated with the line
     */
    @SuppressLint("StringFormatInvalid")
    private void addDepartureTimes(ViewGroup lineLayout, String direction, List<Departure> deps, boolean last) {

        // department time layout
        View depTimeLayout = inflater.inflate(R.layout.dep_time_linear_layout, null);

        // views from departure time layout
        TextView directionText = depTimeLayout.findViewById(R.id.ptDirection);
        TextView depTimeText = depTimeLayout.findViewById(R.id.departureTime);
        TextView platformText = depTimeLayout.findViewById(R.id.ptPlatform);
        View depSeparator = depTimeLayout.findViewById(R.id.depSeparator);

        // direction at the top
        directionText.setText(Html.fromHtml(direction));


        // create the time string for all imminent departures
        long currentTimeMs = System.currentTimeMillis();


        // The platform shown is that of the last departure in the list, whichever it is.
        String platform = "";
        List<Long> departureTimes = new ArrayList<>();
        for (Departure dep : deps) {
            platform = dep.platform;
            Date realtimeTime = dep.realtimeTime;
            // Only departures with a real-time value still in the future are shown; entries
            // without one are skipped.
            if (realtimeTime != null && currentTimeMs < realtimeTime.getTime()) {
                departureTimes.add(dep.realtimeTime.getTime());
            }
        }
        depTimeText.setText(Html.fromHtml(buildTimesHtml(departureTimes, currentTimeMs)));

        // platform information
        if (platform == null) {
            platformText.setVisibility(View.GONE);
        } else {
            platformText.setVisibility(View.VISIBLE);
            platformText.setText(String.format(appContext.getResources().getString(R.string.departures_platform), platform));
        }

        lineLayout.addView(depTimeLayout);
        if (last) depSeparator.setVisibility(View.GONE);
    }
}
