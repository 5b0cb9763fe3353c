package com.drarenor.traveller.main;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.traveller.main.transit.TransitMapInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as an custom implementation for receiving Array for Transit map listing
 */
class TransitMapListAdapter extends BaseAdapter {
    /**
     * Used to find the external files directory for each row's file.
     */
    private Context context;
    /**
     * Holds the caller's list itself; after changing it, call refresh so the rows update.
     */
    private ArrayList<TransitMapInfo> maps;

    /**
     * Constructor initialising various fields
     */
    TransitMapListAdapter(Context context, ArrayList<TransitMapInfo> maps) {
        this.context = context;
        this.maps = maps;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Overriding basic parent class method for returning total length of resulting array
     */
    @Override
    public int getCount() {
        return maps.size();
    }

    /**
     * Overriding basic parent class method for getting value at a particular position
     */
    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Overriding parent class method that says how each item should look like, that is part of<br>
     * the map list
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransitMapInfo map = maps.get(position);

        // Inflates only when no view is offered for reuse; the texts and the file are set again
        // every time.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(
                    R.layout.transit_activity_map_list_item, parent, false);
        }

        ImageView mapThumbnail =  (ImageView) convertView.findViewById(R.id.map_thumbnail);

        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
        TextView subtitleTextView = (TextView) convertView.findViewById(R.id.subTitle);

        titleTextView.setText(map.displayName);
        subtitleTextView.setText(map.agencyName);

        // The path is the external files directory plus fileName, the same place AppStorage checks
        // to mark a map as downloaded.
        RequestCreator thumbnailRequest = Picasso.with(
                context)
                .load(new File(context.getExternalFilesDir("") + "/" + map.fileName));

        thumbnailRequest.resizeDimen(R.dimen.preview_width, R.dimen.preview_height);
        thumbnailRequest.centerCrop();
        thumbnailRequest.into(mapThumbnail);

        return convertView;
    }
}
