/*
 * Publishes the state JSON to the selected ad sessions only when it differs from the provider's
 * current state. In doInBackground, preparePayload compares the task's state with host.getState().
 * It returns null when they are the same; otherwise it stores the new state in the host and
 * returns its string. On the main thread, onResult sends any non-empty string with the timestamp
 * to each matching session through publishChangedState, then notifies the listener.
 */
package com.iab.omid.library.applovin.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.applovin.adsession.AdSession;
import com.iab.omid.library.applovin.internal.AdSessionRegistry;
import com.iab.omid.library.applovin.utils.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class PublishChangedStateTask extends PublishTask {

    public PublishChangedStateTask(StateTask.StateProvider host, HashSet<String> sessionIds, JSONObject response, long timestamp) {
        super(host, sessionIds, response, timestamp);
    }

    private void publish(String response) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession adSession : registry.getAdSessions()) {
                // Only sessions whose ids are in the set copied at construction receive the
                // payload; all other registered sessions are skipped.
                if (sessionIds.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().publishChangedState(response, timestamp);
                }
            }
        }
    }

    protected String preparePayload(Object... params) {
        JSONObject fetchedJson = host.getState();
        // nothing to publish when the state is unchanged
        if (JsonUtils.sameState(state, fetchedJson)) {
            return null;
        }

        // Writes the new state to the host on the background thread, before any session has
        // received it.
        host.setState(state);
        return state.toString();
    }

    @Override
    protected void onResult(String response) {
        // An unchanged state gives null, so publishing is skipped, but the listener is still told
        // the task completed.
        if (!TextUtils.isEmpty(response)) {
            publish(response);
        }
        super.onResult(response);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return preparePayload(objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        onResult((String) object);
    }
}
