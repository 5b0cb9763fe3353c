package com.iab.omid.library.applovin.publisher;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measurement SDK's session state publisher: no ad view to send to, so it logs
 * and keeps what it is given, in order, for a test to read.
 */
public class AdSessionStatePublisher {
    /** One entry per call: {"changed" or "state", the state text, the timestamp}. */
    public final List<Object[]> published = new ArrayList<>();

    public void publishChangedState(String state, long timestamp) {
        publish("changed", state, timestamp);
    }

    public void publishState(String state, long timestamp) {
        publish("state", state, timestamp);
    }

    private void publish(String kind, String state, long timestamp) {
        Log.d("AdSessionState", kind + " " + timestamp + " " + state);
        published.add(new Object[]{kind, state, timestamp});
    }
}
