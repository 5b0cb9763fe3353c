/*
 * Lists the transit maps from AppStorage grouped by country and downloads the chosen one. onCreate
 * builds the group and child rows for SimpleExpandableListAdapter and, in the same order, the
 * mapsByCountry lists that a child click indexes into. downloadMap copies the map's URL on a new
 * thread and hands the result back to the UI thread. There, onDownloadFinished reports the result,
 * marks the map enabled, adds it to HomeActivity.downloadedMaps and refreshes
 * TransitMapListActivity's adapter if one is set.
 */
package com.drarenor.traveller.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.collect.Multimap;
import com.drarenor.traveller.main.transit.TransitMapInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The maps of TransitMapData.csv grouped by country; choosing one downloads it into the external
 * files directory, where the downloaded maps list finds it.
 */
public class TransitMapCatalogActivity extends AppCompatActivity {

    /**
     * This runs parallel to the adapter's groups and children: mapsByCountry.get(g).get(c) is the
     * map shown at group g, child c, so both must be filled in one loop.
     */
    private final List<List<TransitMapInfo>> mapsByCountry = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_catalog);

        Multimap<String, TransitMapInfo> maps = AppStorage.loadTransitMapsByCountry(this);
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (String country : maps.keySet()) {
            // The key is read as a region code with no language, so "FR" shows as France in an
            // English locale.
            groups.add(row(new Locale("", country).getDisplayCountry(), null));
            // The maps are copied into a list so that each child index maps to a fixed position.
            List<TransitMapInfo> countryMaps = new ArrayList<>(maps.get(country));
            List<Map<String, String>> rows = new ArrayList<>();
            for (TransitMapInfo map : countryMaps) {
                rows.add(row(map.displayName, map.agencyName));
            }
            mapsByCountry.add(countryMaps);
            children.add(rows);
        }

        // Groups bind only the title; children bind the title and subtitle to the two text lines.
        String[] from = {"title", "subtitle"};
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.catalogListView);
        listView.setAdapter(new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{"title"},
                new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_2, from,
                new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                downloadMap(mapsByCountry.get(group).get(child));
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private static Map<String, String> row(String title, String subtitle) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("subtitle", subtitle);
        return row;
    }

    /**
     * Copies map_url into the external files directory under the map's file name, off the main
     * thread; a failed copy leaves no file behind.
     */
    void downloadMap(final TransitMapInfo map) {
        final String mapUrl = map.getMapUrl();
        // The file is named before the copy starts, so a finished download overwrites any earlier
        // copy of the same map.
        final File file = new File(getExternalFilesDir(""), map.fileName);
        Analytics.trackDownloadNetworkMapStart(map.displayName, mapUrl);
        Toast.makeText(this, getString(R.string.map_download_started, map.displayName), Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                try (InputStream in = new URL(mapUrl).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the stream, which ends the loop; each chunk of
                    // up to 8192 bytes is written as it is read.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } catch (IOException e) {
                    failure = e.toString();
                    // Both streams are already closed when this catch runs, so the partial file
                    // can be deleted.
                    file.delete();
                }
                // The failure is copied into a final local for the UI-thread runnable; it stays
                // null on success.
                final String reason = failure;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadFinished(map, mapUrl, reason);
                    }
                });
            }
        }).start();
    }

    private void onDownloadFinished(TransitMapInfo map, String mapUrl, String failure) {
        if (failure != null) {
            Analytics.trackDownloadNetworkMapFailed(map.displayName, mapUrl, failure);
            Toast.makeText(this, getString(R.string.map_download_failed, map.displayName), Toast.LENGTH_LONG).show();
            return;
        }
        Analytics.trackDownloadNetworkMapCompleted(map.displayName, mapUrl);
        map.enabled = true;
        // The downloaded maps list shows HomeActivity's list; a map downloaded again is not added twice.
        boolean listed = false;
        for (TransitMapInfo downloaded : HomeActivity.downloadedMaps) {
            // Maps are matched by file name, not by object, so a new TransitMapInfo for the same
            // file counts as already listed.
            listed |= downloaded.fileName.equals(map.fileName);
        }
        if (!listed) {
            HomeActivity.downloadedMaps.add(map);
        }
        // The list screen's static adapter may be null; it is only refreshed when set.
        if (TransitMapListActivity.listAdapter != null) {
            TransitMapListActivity.listAdapter.refresh();
        }
        Toast.makeText(this, getString(R.string.map_download_done, map.displayName), Toast.LENGTH_SHORT).show();
    }
}
