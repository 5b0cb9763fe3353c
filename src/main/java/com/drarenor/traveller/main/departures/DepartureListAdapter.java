package com.drarenor.traveller.main.departures;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarenor.traveller.main.R;
import com.drarenor.traveller.main.transit.Departure;
import com.drarenor.traveller.main.transit.StationInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Adapter used for the department list dialog
 * @see StationListAdapter
 */
public class DepartureListAdapter extends BaseAdapter {

    /**
     * Application context
     */
    private Context context;

    /**
     * Station for which the departure list dialog is being displayed from
     */
    private StationInfo station;

    /**
     * List of departures for the station
     */
    private List<Departure> departures;

    /**
     * Layout inflater that deals with the XML views
     */
    private LayoutInflater inflater;

    /**
     * Constructor to create the DepartureListAdapter
     * @param context the app context
     * @param station the station
     */
    public DepartureListAdapter(Context context, StationInfo station) {
        this.context = context;
        this.station = station;
        departures = station.departures;
        // Pruning mutates station.departures itself, because departures is the same list object.
        removePastDepartures();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // remove departures that have already passed from the list view
    private void removePastDepartures() {
        Iterator<Departure> itr = departures.iterator();
        while (itr.hasNext()) {
            Departure d = itr.next();
            // Departures without a real-time value are always kept.
            if (d.realtimeTime != null && d.realtimeTime.getTime() < System.currentTimeMillis()) {
                itr.remove();
            }
        }
    }

    /**
     * Removes past departures and refreshes the list
     */
    public void refresh() {
        removePastDepartures();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return departures.size();
    }

    @Override
    public Object getItem(int index) {
        return departures.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        // update list with the latest departure information
        departures = station.departures;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pt_list_item, parent, false);
        }
        TextView symbol = convertView.findViewById(R.id.symbol);
        TextView direction = convertView.findViewById(R.id.ptDirection);
        TextView ptPlatform = convertView.findViewById(R.id.ptPlatform);
        TextView realTime = convertView.findViewById(R.id.departureTime);
        TextView scheduledTime = convertView.findViewById(R.id.scheduleTime);
        TextView date = convertView.findViewById(R.id.scheduleDate);

        Departure item = departures.get(index);
        symbol.setText(item.line);
        symbol.setTextColor(item.textColor);
        symbol.setBackgroundColor(item.color);

        direction.setText(Html.fromHtml(item.direction));

        if (item.platform == null){
            ptPlatform.setVisibility(View.GONE);
        } else {
            ptPlatform.setVisibility(View.VISIBLE);
            ptPlatform.setText(String.format(context.getResources().getString(R.string.departures_platform), item.platform));
        }

        realTime.setText(item.formatRealtime());
        date.setText(item.formatDate());
        // if the schedule time and the real-time time are the same, don't show the schedule time.
        if (item.formatScheduled().equals(item.formatRealtime())) {
            scheduledTime.setVisibility(View.GONE);
        }
        else {
            scheduledTime.setVisibility(View.VISIBLE);
            scheduledTime.setText(item.formatScheduled());
            // The strike-through flag is added once here; a recycled view that hides the scheduled
            // time keeps the flag but it is not visible.
            scheduledTime.setPaintFlags(scheduledTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        return convertView;
    }

}
