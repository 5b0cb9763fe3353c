/*
 * Shows a scrolling list of apps for one developer, whose name and a local-or-remote flag arrive
 * as Intent extras. onCreate sets up the toolbar and a RecyclerView whose adapter holds the same
 * list object as the apps field, then calls loadApps. The loaders append parsed items to that list
 * and call notifyDataSetChanged. Local loading reads a bundled JSON asset and falls back to the
 * network on any exception, while the network path has no further fallback. Row taps come back
 * through AppClickListener and are forwarded to AdUtils.handleAdClick.
 */
package com.eltaria.adnetwork.allapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eltaria.adnetwork.LayoutIds;
import com.eltaria.adnetwork.ViewIds;
import com.eltaria.adnetwork.util.AdUtils;
import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.model.AdItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AllAppsActivity extends AppCompatActivity implements AppsAdapter.AppClickListener {

    /**
     * Shared with the adapter by reference, so items added here appear once notifyDataSetChanged
     * is called.
     */
    public List<AdItem> apps;
    AppsAdapter adapter;
    RecyclerView recyclerView;
    Toolbar toolbar;
    String developerName;
    private AdListener listener;
    /**
     * Read from the LOCAL extra and false when absent, so the network path is used unless the
     * caller asks otherwise.
     */
    boolean localMode;

    /**
     * Parses the asset's "apps" array into items appended to apps. Any exception reports its
     * message to the listener and then tries the network instead. Such exceptions include a null
     * developerName or an absent "apps" key, where optJSONArray gives null and length() throws.
     */
    private void loadLocalApps() {
        try {
            JSONObject json = new JSONObject(readAssetJson());
            JSONArray array = json.optJSONArray("apps");
            AdItem item = new AdItem();
            for (int i = 0; i < array.length(); i++) {
                JSONObject appObject = array.getJSONObject(i);
                apps.add(item.fromJson(appObject));
            }
            listener.onAdLoaded();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            listener.onAdFailed(e.getMessage());
            loadRemoteApps();
        }
    }

    /**
     * Builds a new request queue on every call and stops it once the request has ended. Failures
     * are only reported to the listener, with no further fallback.
     */
    private void loadRemoteApps()
    {
        // A new queue is made on each call, and stopping it in both callbacks ends its worker
        // threads once the single request is done.
        RequestQueue queue = Volley.newRequestQueue(this);
        // getDeveloperUrl also stores developerName in AdUtils' shared static, which later click
        // handling reads as a fallback name.
        String url = AdUtils.getDeveloperUrl(this, developerName);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                // Volley delivers this callback on the main thread, so the list and adapter can be
                // changed here directly.
                queue.stop();
                // A response without an "apps" array leaves array null, so the loop throws and the
                // catch reports it as a failure.
                JSONArray array = response.optJSONArray("apps");
                AdItem item = new AdItem();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject appObject = array.getJSONObject(i);
                        apps.add(item.fromJson(appObject));
                    }
                    listener.onAdLoaded();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    listener.onAdFailed(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                queue.stop();
                listener.onAdFailed(error.getMessage());
            }
        });
        // A request gets at most two attempts. The first times out after 5000 ms. On retry the
        // current timeout grows by itself times the multiplier of 1.0, so the second attempt waits
        // up to 10000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, // timeout
                1, // retries
                1.0f)); // backoff multiplier

        queue.add(objectRequest);
    }

    @Override
    public void onItemClick(int position, AdItem item)
    {
        AdUtils.handleAdClick(this, item, listener);
    }

    /**
     * Chooses the bundled asset or the network from localMode; onCreate calls it once after the
     * adapter is attached.
     */
    public void loadApps()
    {
        if (localMode)
        {
            loadLocalApps();
        } else
        {
            loadRemoteApps();
        }
    }
    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. The asset
     * name depends on whether developerName contains "onders". On IOException it prints the trace
     * and returns null, which makes the JSONObject constructor in loadLocalApps throw and so
     * triggers the network fallback.
     */
    public String readAssetJson()
    {
        String json = null;
        try {
            String fileName = developerName.contains("onders") ? "nav.json" : "swa.json";
            InputStream is = getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityAllApps);

        Intent intent = getIntent();

        // Every callback is empty, so load and click events passed to it have no effect. It must
        // be assigned before loadApps, because both loaders call it.
        listener = new AdListener() {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailed(String errorMessage)
            {
            }

            @Override
            public void onAdClicked(String adType)
            {
            }

            @Override
            public void onAdOpened()
            {
            }

            @Override
            public void onAdShown()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        };

        // developerName feeds the toolbar title, the choice of asset and the remote query.
        developerName = intent.getStringExtra("DEVELOPER_NAME");
        localMode = intent.getBooleanExtra("LOCAL", false);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(developerName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must exist before the adapter is built, since the adapter keeps this same list.
        apps = new ArrayList<AdItem>();

        recyclerView = (RecyclerView) findViewById(ViewIds.appsList);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new AppsAdapter(getApplicationContext(), apps, this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AllAppsActivity.this.finish();
            }
        });
        recyclerView.setAdapter(adapter);

        loadApps();
    }
}
