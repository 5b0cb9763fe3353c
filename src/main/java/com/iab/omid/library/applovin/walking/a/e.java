package com.iab.omid.library.applovin.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

public class e extends com.iab.omid.library.applovin.walking.a.a_2 {

    public e(b_2.b_3 host, HashSet<String> sessionIds, JSONObject response, long timestamp) {
        super(host, sessionIds, response, timestamp);
    }

    private void b(String response) {
        com.iab.omid.library.applovin.b.a_2 omidInstance = com.iab.omid.library.applovin.b.a_2.a();
        if (omidInstance != null) {
            for (com.iab.omid.library.applovin.adsession.a_2 adSession : omidInstance.b()) {
                // Only sessions whose ids were passed at construction receive the payload.
                if (a.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().b(response, c);
                }
            }
        }
    }

    /**
     * This always produces a payload: the stored response as text, with no comparison against the
     * host.
     */
    protected String a(Object... params) {
        return b.toString();
    }

    @Override
    protected void a(String response) {
        // Publishes before notifying the listener, so the listener runs after delivery.
        b(response);
        super.a(response);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return a(objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        a((String) object);
    }
}
