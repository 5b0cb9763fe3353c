/*
 * Base AsyncTask for state work. It keeps the StateProvider host that subclasses read and write,
 * runs on an executor the caller supplies, and tells one optional Listener from onResult, on the
 * main thread, that the task has finished.
 */
package com.iab.omid.library.applovin.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class StateTask extends AsyncTask {

    protected final StateProvider host;
    private Listener listener;

    public interface StateProvider {
        void setState(JSONObject response);

        JSONObject getState();
    }

    public interface Listener {
        void onTaskCompleted(StateTask task);
    }

    public StateTask(StateProvider host) {
        this.host = host;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void onResult(String response) {
        if (listener != null) {
            listener.onTaskCompleted(this);
        }
    }

    public void start(ThreadPoolExecutor threadPoolExecutor) {
        // Runs doInBackground on the given pool rather than AsyncTask's default executor; an
        // AsyncTask can run only once, so each instance can be started once.
        executeOnExecutor(threadPoolExecutor);
    }

    @Override
    protected void onPostExecute(Object object) {
        // doInBackground in the subclasses returns a String or null, which this cast relies on.
        onResult((String) object);
    }
}
