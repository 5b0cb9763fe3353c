package analytics.client.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's analytics client (an events service reached over the network). No
 * network: it writes what it gets to the log and keeps every event, in order, in an in-memory list
 * that tests read (events).
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    /** Every event logged so far, oldest first. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    /** One logged event: its name and its properties (null when it had none). */
    public static class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String apiKey) {
        Log.d("EventTracker", "initialize with key " + apiKey);
    }

    public void enableForegroundTracking(Application application) {
        Log.d("EventTracker", "foreground tracking on");
    }

    public void trackSessionEvents(boolean enabled) {
        Log.d("EventTracker", "session events " + enabled);
    }

    public void logEvent(String name) {
        logEventWithProperties(name, null);
    }

    public void logEventWithProperties(String name, JSONObject properties) {
        Log.d("EventTracker", name + (properties != null ? " " + properties : ""));
        events.add(new Event(name, properties));
    }
}
