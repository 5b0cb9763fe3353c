/*
 * Binds a list of DrawerItem entries to drawer rows, showing each entry's title string and icon
 * drawable from the resource ids the enum holds. Row views are reused through convertView, and
 * only the list passed to the constructor is read.
 */
package com.drarenor.traveller.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each DrawerItem as a drawer row with its title and icon; the subtitle is not displayed.
 */
class DrawerAdapter extends BaseAdapter {

    Context context;
    ArrayList<DrawerItem> items = new ArrayList<>();

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers must use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters set on the row layout's root are not
            // applied.
            v = inflater.inflate(R.layout.drawer_item, null);
        }
        TextView title = (TextView) v.findViewById(R.id.title);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // mTitle and mIcon are resource ids, resolved here by setText and setImageResource.
        title.setText(items.get(position).mTitle);
        icon.setImageResource(items.get(position).mIcon);

        return v;
    }
}
