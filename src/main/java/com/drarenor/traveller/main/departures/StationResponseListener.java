/*
 * Callback pair for a Volley request, receiving either the JSON object response or the
 * VolleyError.
 */
package com.drarenor.traveller.main.departures;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface StationResponseListener {

    void onResponse(JSONObject response);
    void onError(VolleyError error);
}
