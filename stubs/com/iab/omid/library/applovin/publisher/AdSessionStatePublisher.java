package com.iab.omid.library.applovin.publisher;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measurement SDK's session state publisher: no ad view to send to, so it logs
 * and keeps what it is given, in order, for a test to read. a: a changed state; b: the state as is.
 */
public class AdSessionStatePublisher {
    /** One entry per call: {"a" or "b", the state text, the timestamp}. */
    public final List<Object[]> published = new ArrayList<>();

    public void a(String state, long timestamp) {
        publish("a", state, timestamp);
    }

    public void b(String state, long timestamp) {
        publish("b", state, timestamp);
    }

    private void publish(String kind, String state, long timestamp) {
        Log.d("AdSessionState", kind + " " + timestamp + " " + state);
        published.add(new Object[]{kind, state, timestamp});
    }
}
