/*
 * Publishes the full state JSON, with no comparison, to every registered ad session whose id is in
 * the task's set, through publishState and with the task's timestamp. The host is neither read nor
 * written. The string is built in doInBackground, and publishing and listener notification follow
 * on the main thread.
 */
package com.iab.omid.library.applovin.walking.async;

import com.iab.omid.library.applovin.adsession.AdSession;
import com.iab.omid.library.applovin.internal.AdSessionRegistry;

import java.util.HashSet;

import org.json.JSONObject;

public class PublishStateTask extends PublishTask {

    public PublishStateTask(StateTask.StateProvider host, HashSet<String> sessionIds, JSONObject response, long timestamp) {
        super(host, sessionIds, response, timestamp);
    }

    private void publish(String response) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession adSession : registry.getAdSessions()) {
                if (sessionIds.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().publishState(response, timestamp);
                }
            }
        }
    }

    protected String preparePayload(Object... params) {
        // Serialising the JSON runs in doInBackground, off the main thread; the result reaches
        // onResult through onPostExecute.
        return state.toString();
    }

    @Override
    protected void onResult(String response) {
        // Sessions are published to before super.onResult, so the listener hears of completion
        // only after every matching session got the state.
        publish(response);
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
