package com.drarenor.traveller.main.departures;

import com.android.volley.VolleyError;

import api.response.StationsResponse;

/**
 * Callback for a station data request: one of these two methods receives the result.
 */
public interface StationResponseListener {

    /**
     * Called with the parsed stations response on success.
     */
    void onResponse(StationsResponse response);
    void onError(VolleyError error);
}
