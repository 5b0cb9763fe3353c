/*
 * Binds each AdItem in a shared list to a row showing icon, title, description, rating and
 * subtitle, with the icon loaded by Picasso from its URL. A tap on the row goes to the
 * AppClickListener supplied by the owner. A tap on the action button goes straight to
 * AdUtils.handleAdClick with no listener, so that path raises no ad callbacks.
 */
package com.eltaria.adnetwork.allapps;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.LayoutIds;
import com.eltaria.adnetwork.ViewIds;
import com.eltaria.adnetwork.util.AdUtils;
import com.eltaria.adnetwork.model.AdItem;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {


    public Context context;
    /**
     * Kept by reference, not copied, so the owner's later additions show after
     * notifyDataSetChanged.
     */
    public List<AdItem> items;
    public AppClickListener clickListener;
    public AppsAdapter(Context context, List<AdItem> items, AppClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }


    @Override
    public void onBindViewHolder(final AppViewHolder appViewHolder, final int position) {

        final AdItem item = items.get(position);
        Picasso.with(context).load(item.getIconUrl()).into(appViewHolder.iconView);
        appViewHolder.titleText.setText(item.getTitle());
        // The developer field shows the item's description, not a developer name.
        appViewHolder.developerText.setText(item.getDescription());
        appViewHolder.ratingBar.setRating(item.getRating());
        appViewHolder.subtitleText.setText(item.getSubtitle());

        appViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtils.handleAdClick(context, item, null);
            }
        });

        appViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The position is read at tap time rather than captured at binding, so it follows
                // moves. It can be RecyclerView.NO_POSITION (-1) while the row is being removed.
                clickListener.onItemClick(appViewHolder.getAdapterPosition(), item);
            }
        });
    }
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(LayoutIds.itemApp, null);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Looks up every child view once per inflated row, so binding only sets values.
     */
    public class AppViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
    {

        TextView titleText;
        TextView developerText;
        RatingBar ratingBar;
        TextView subtitleText;
        Button actionButton;
        ImageView iconView;
        View rootView;

        public AppViewHolder(View v)
        {
            super(v);
            this.rootView = v;

            iconView = (ImageView) v.findViewById(ViewIds.appIcon);

            ratingBar = (RatingBar) v.findViewById(ViewIds.appRating);
            subtitleText = (TextView) v.findViewById(ViewIds.appSubtitle);
            titleText = (TextView) v.findViewById(ViewIds.appTitle);
            developerText = (TextView) v.findViewById(ViewIds.appDeveloper);
            actionButton = (Button) v.findViewById(ViewIds.appActionButton);

        }
    }
    public interface AppClickListener
    {
        void onItemClick(int position, AdItem item);
    }
}
