package com.iab.omid.library.applovin.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f extends com.iab.omid.library.applovin.walking.a.a_2 {

    public f(b_2.b_3 host, HashSet<String> sessionIds, JSONObject response, long timestamp) {
        super(host, sessionIds, response, timestamp);
    }

    private void b(String response) {
        com.iab.omid.library.applovin.b.a_2 omidInstance = com.iab.omid.library.applovin.b.a_2.a();
        if (omidInstance != null) {
            for (com.iab.omid.library.applovin.adsession.a_2 adSession : omidInstance.b()) {
                if (a.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().a(response, c);
                }
            }
        }
    }

    /**
     * Runs from doInBackground, so both host calls here happen off the main thread.
     */
    protected String a(Object... params) {
        JSONObject fetchedJson = d.b();
        // nothing to publish when the state is unchanged
        if (com.iab.omid.library.applovin.d.b_2.b(b, fetchedJson)) {
            return null;
        }

        // Reached only when the stored response differed from the host's. Only then is it handed
        // to the host.
        d.a(b);
        return b.toString();
    }

    @Override
    protected void a(String response) {
        // A null or empty result skips publishing. The listener is still notified, so every task
        // reports completion.
        if (!TextUtils.isEmpty(response)) {
            b(response);
        }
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
