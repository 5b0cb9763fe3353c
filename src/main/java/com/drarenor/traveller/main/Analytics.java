/*
 * Sends named app usage events to the shared EventTracker instance, one static method per event.
 * Methods that carry details first copy their arguments into a JSONObject under fixed keys, then
 * call logEventWithProperties. The others call logEvent with only the event name. The class has no
 * fields, so no state is kept between calls.
 */
package com.drarenor.traveller.main;

import android.os.Bundle;

import analytics.client.core.EventTracker;
import com.drarenor.traveller.main.saved.PlaceType;
import org.json.JSONObject;
import org.json.JSONException;

/**
 * Intended for tracking metrics
 */

public class Analytics {

    /**
     * Logs the completion event with the map's display name and URL. A null argument leaves that
     * key out, because org.json's put with a null value removes the key instead of storing it.
     */
    public static void trackDownloadNetworkMapCompleted(String mapDisplayName, String mapUrl) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("MapDisplayName", mapDisplayName);
            properties.put("MapUrl", mapUrl);
        } catch (JSONException e) {
        }
        // Logging happens after the try block, so the event is sent even if building the
        // properties threw. It then carries whatever keys were set before the failure.
        EventTracker.getInstance().logEventWithProperties("DownloadNetworkMapCompleted", properties);
    }

    /**
     * Same shape as the completion event, plus the ReasonForFailure text supplied by the caller.
     */
    public static void trackDownloadNetworkMapFailed(String mapDisplayName, String mapUrl, String reasonForFailure) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("MapDisplayName", mapDisplayName);
            properties.put("MapUrl", mapUrl);
            properties.put("ReasonForFailure", reasonForFailure);
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("DownloadNetworkMapFailed", properties);
    }

    public static void trackDownloadNetworkMapStart(String mapDisplayName, String mapUrl) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("MapDisplayName", mapDisplayName);
            properties.put("MapUrl", mapUrl);
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("DownloadNetworkMapStart", properties);
    }

    public static void trackEditPlaceNameCompleted() {
        EventTracker.getInstance().logEvent("OnEditPlaceNameCompleted");
    }

    public static void trackEditRouteNameCompleted() {
        EventTracker.getInstance().logEvent("OnEditRouteNameCompleted");
    }

    public static void trackCalculateRoutes() {
        EventTracker.getInstance().logEvent("OnCalculateRoutes");
    }

    /**
     * Stores the caller's openSource string as given under OpenSource; nothing here checks or
     * normalises it.
     */
    public static void trackOfflineMapCatalogView(String openSource) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("OpenSource", openSource);
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnOfflineMapCatalogView", properties);
    }

    public static void trackSearchButton() {
        EventTracker.getInstance().logEvent("OnSearchButton");
    }

    public static void trackStartRoutePlanner() {
        EventTracker.getInstance().logEvent("OnStartRoutePlanner");
    }

    public static void trackViewOfflineMap(String mapName) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("MapName", mapName);
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnViewOfflineMap", properties);
    }

    /**
     * The int index goes in as a JSON number, for example 3 rather than "3". The source string is
     * stored as given.
     */
    public static void trackViewStationDepartures(int stationPositionIndex, String source) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("StationPositionIndex", stationPositionIndex);
            properties.put("Source", source);
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnViewStationDepartures", properties);
        Bundle propertiesBundle = new Bundle();
        propertiesBundle.putInt("StationPositionIndex", stationPositionIndex);
        propertiesBundle.putString("Source", source);
    }

    /**
     * The logged value is whatever PlaceType.toString() returns. A null placeType throws
     * NullPointerException before any event is sent.
     */
    public static void trackSetHomeCompleted(PlaceType placeType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("PlaceType", placeType.toString());
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnSetHomeCompleted", properties);
        Bundle propertiesBundle = new Bundle();
        propertiesBundle.putString("PlaceType", placeType.toString());
    }

    /**
     * Counterpart logged when the flow starts. It uses the same PlaceType key as the completion
     * event, so start and completion can be paired.
     */
    public static void trackSetHomeStarted(PlaceType placeType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("PlaceType", placeType.toString());
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnSetHomeStarted", properties);
        Bundle propertiesBundle = new Bundle();
        propertiesBundle.putString("PlaceType", placeType.toString());
    }

    /**
     * The feedback text is sent verbatim as an event property, with no length limit or trimming
     * applied here.
     */
    public static void trackUserFeedback(String feedbackMessage) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("FeedbackMessage", feedbackMessage);
        } catch (JSONException e) {
        }
        EventTracker.getInstance().logEventWithProperties("UserFeedback", properties);
        Bundle propertiesBundle = new Bundle();
        propertiesBundle.putString("FeedbackMessage", feedbackMessage);
    }
}
