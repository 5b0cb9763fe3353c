package com.drarenor.traveller.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.drarenor.traveller.main.places.Place;
import com.drarenor.traveller.main.places.PlaceList;

import java.util.List;

/**
 * Serves as an custom implementation for receiving place suggestions for AutoComplete TextViews<br>
 * and populating results into dropdown suggestions box
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<Place> implements Filterable {

    /**
     * Base URL from resources; buildPlaceSearchUrl appends the query parameters to it.
     */
    private String placeUrl;
    private LatLng location;
    private RequestQueue requestQueue;


    /**
     * Null until the first response arrives and again whenever a new query starts. Each response
     * replaces it whole.
     */
    private List<Place> results;
    /**
     * Constructor initialising various fields
     */
    public PlaceAutocompleteAdapter(Context context, int textViewResourceId,
                                    LatLng location, RequestQueue requestQueue) {
        super(context, textViewResourceId);
        placeUrl = context.getString(R.string.aws_place_url);
        this.location = location;
        this.requestQueue = requestQueue;
    }

    /**
     * Queries the server for places matching the input string in the autocomplete text view;<br>
     * results arrive asynchronously, so this always returns null
     */
    private List<Place> queryPlaces(CharSequence chars) {
        Log.i("DrarenorPlaceAutocomplete", "Starting autocomplete query for: " + chars);

        // Volley calls these listeners on the main thread. A response replaces results and
        // refreshes the list; the previous query's request is cancelled, so its answer is dropped.
        Request request = new JsonObjectRequest(Request.Method.GET,
                AppStorage.buildPlaceSearchUrl(placeUrl, chars, location), null,
                    new Response.Listener<org.json.JSONObject>() {

                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        AppStorage.log("getPlaces", response.toString());
                        results = new Gson().fromJson(
                                response.toString(), PlaceList.class).getPlaces();
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppStorage.log("getPlaces", "Failed to get result from server: " + error);
                        // Keeps whatever results were set and only tells observers the data is
                        // invalid.
                        notifyDataSetInvalidated();
                    }
                });

        // Five-second timeout and no retries, so a slow or failed lookup ends at the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0.0F));

        requestQueue.cancelAll(this);
        request.setTag(this);
        requestQueue.add(request);
        // Always null; results arrive only through the response listener.
        return null;
    }

    /**
     * Overriding basic parent class method for getting value at a particular position
     */
    @Override
    public Place getItem(int position) {
        // Null while there are no results; a position past the end throws.
        return results != null && results.size() > 0 ? results.get(position) : null;
    }

    /**
     * Overriding basic parent class method for returning total length of resulting array
     */
    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    /*
     * Overriding basic parent class method for
     * returning filter constraints and<br>
     * populating the string array with suggestions<br>
     */
    @NonNull
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                FilterResults filterResults = new FilterResults();
                // Runs on the filter's worker thread, so results are left to publishResults.
                // Returned empty; the list is refreshed only from the response listener.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence chars, FilterResults filterResults) {
                // Runs on the main thread. Because queryPlaces returns null, the count drops to 0
                // until the response lands. A null constraint leaves results unchanged.
                if (chars != null) {
                    results = queryPlaces(chars);
                }
            }
        };
        return filter;
    }

    /**
     * Overriding parent class method that says how each item should look like, that is part of<br>
     * suggested list
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with the parent but not attached, so the row's layout params apply.
            view = inflater.inflate(
                    R.layout.custom_autocomplete_item, parent, false);
        }
        // Any failure, such as a null item, is swallowed, and a recycled view keeps whatever text
        // it already had.
        try {
            ((TextView) view.findViewById(R.id.autoCompleteItem)).setText(
                    getItem(position).getDisplayTitle());
            ((TextView) view.findViewById(R.id.autoCompleteAddress)).setText(
                    getItem(position).getFormattedVicinity());
            ((TextView) view.findViewById(R.id.distanceText)).setText(getItem(position).formatDistance());
        } catch (Exception ignored) {
        }
        return view;
    }
}
