package com.iab.omid.library.applovin.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class b_2 extends AsyncTask {

    protected final b_3 d;
    private a_2 a;

    public interface b_3 {
        void a(JSONObject response);

        JSONObject b();
    }

    public interface a_2 {
        void a(b_2 task);
    }

    public b_2(b_3 host) {
        this.d = host;
    }

    public void a(a_2 listener) {
        this.a = listener;
    }

    /**
     * Runs on the main thread after the background work. It notifies the listener, if one is set,
     * whatever the result was.
     */
    protected void a(String response) {
        a_2 listener = a;
        if (listener != null) {
            listener.a(this);
        }
    }

    /**
     * Runs this task on the given executor rather than through execute().
     */
    public void a(ThreadPoolExecutor threadPoolExecutor) {
        executeOnExecutor(threadPoolExecutor);
    }

    @Override
    protected void onPostExecute(Object object) {
        // The result must be a String or null, or this cast throws.
        a((String) object);
    }
}
