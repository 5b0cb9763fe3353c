package com.drarenor.traveller.main;

import android.os.Bundle;

import analytics.client.core.EventTracker;
import com.drarenor.traveller.main.saved.PlaceType;
import keyvalue.model.StationsResponse;
import keyvalue.model.StationsResponseException;

/**
 * Intended for tracking metrics
 */

public class Analytics {

    public static void trackDownloadNetworkMapCompleted(String mapDisplayName, String mapUrl) {
        StationsResponse properties = new StationsResponse();
        // If a put throws, the exception is dropped. The event is still logged, with only the
        // properties added before the failure.
        try {
            properties.putString("MapDisplayName", mapDisplayName);
            properties.putString("MapUrl", mapUrl);
        } catch (StationsResponseException e) {
        }
        EventTracker.getInstance().logEventWithProperties("DownloadNetworkMapCompleted", properties);
    }

    public static void trackDownloadNetworkMapFailed(String mapDisplayName, String mapUrl, String reasonForFailure) {
        StationsResponse properties = new StationsResponse();
        try {
            properties.putString("MapDisplayName", mapDisplayName);
            properties.putString("MapUrl", mapUrl);
            properties.putString("ReasonForFailure", reasonForFailure);
        } catch (StationsResponseException e) {
        }
        EventTracker.getInstance().logEventWithProperties("DownloadNetworkMapFailed", properties);
    }

    public static void trackDownloadNetworkMapStart(String mapDisplayName, String mapUrl) {
        StationsResponse properties = new StationsResponse();
        try {
            properties.putString("MapDisplayName", mapDisplayName);
            properties.putString("MapUrl", mapUrl);
        } catch (StationsResponseException e) {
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

    public static void trackOfflineMapCatalogView(String openSource) {
        StationsResponse properties = new StationsResponse();
        try {
            properties.putString("OpenSource", openSource);
        } catch (StationsResponseException e) {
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
        StationsResponse properties = new StationsResponse();
        try {
            properties.putString("MapName", mapName);
        } catch (StationsResponseException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnViewOfflineMap", properties);
    }

    public static void trackViewStationDepartures(int stationPositionIndex, String source) {
        StationsResponse properties = new StationsResponse();
        try {
            // The index is stored as an int, so it stays numeric in the event properties.
            properties.putInt("StationPositionIndex", stationPositionIndex);
            properties.putString("Source", source);
        } catch (StationsResponseException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnViewStationDepartures", properties);
        Bundle properties2 = new Bundle();
        properties2.putInt("StationPositionIndex", stationPositionIndex);
        properties2.putString("Source", source);
    }

    public static void trackSetHomeCompleted(PlaceType placeType) {
        StationsResponse properties = new StationsResponse();
        try {
            // A null placeType throws a NullPointerException, which this catch does not handle, so
            // no event is logged.
            properties.putString("PlaceType", placeType.toString());
        } catch (StationsResponseException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnSetHomeCompleted", properties);
        Bundle properties2 = new Bundle();
        properties2.putString("PlaceType", placeType.toString());
    }

    public static void trackSetHomeStarted(PlaceType placeType) {
        StationsResponse properties = new StationsResponse();
        try {
            // A null placeType throws a NullPointerException, which this catch does not handle, so
            // no event is logged.
            properties.putString("PlaceType", placeType.toString());
        } catch (StationsResponseException e) {
        }
        EventTracker.getInstance().logEventWithProperties("OnSetHomeStarted", properties);
        Bundle properties2 = new Bundle();
        properties2.putString("PlaceType", placeType.toString());
    }

    public static void trackUserFeedback(String feedbackMessage) {
        StationsResponse properties = new StationsResponse();
        try {
            // The message is sent as given, with no length limit applied here.
            properties.putString("FeedbackMessage", feedbackMessage);
        } catch (StationsResponseException e) {
        }
        EventTracker.getInstance().logEventWithProperties("UserFeedback", properties);
        Bundle properties2 = new Bundle();
        properties2.putString("FeedbackMessage", feedbackMessage);
    }
}
