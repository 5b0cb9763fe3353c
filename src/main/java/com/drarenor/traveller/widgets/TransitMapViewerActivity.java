/*
 * Reads the map's name, agency URL, file name and source flag from the launching intent's extras,
 * then fills in the name, the agency link and the image. The image is decoded once in onCreate,
 * from assets or from the app's external files directory. Any failure to open or decode it shows
 * the error view instead.
 */
package com.drarenor.traveller.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.traveller.main.Analytics;
import com.drarenor.traveller.main.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.store.StoreIntents;

/**
 * Shows one transit map image, from assets or from the external files directory, with its name
 * and a link to its agency.
 */
public class TransitMapViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_viewer);
        // getExtras must be non-null here; a missing isFromAssets reads as false, which selects
        // the external files directory.
        Bundle extras = getIntent().getExtras();
        String displayName = extras.getString("displayName");
        String agencyUrl = extras.getString("agencyUrl");
        String fileName = extras.getString("fileName");
        boolean isFromAssets = extras.getBoolean("isFromAssets");

        Analytics.trackViewOfflineMap(displayName);
        ((TextView) findViewById(R.id.viewerMapName)).setText(displayName);

        TextView agencyLink = (TextView) findViewById(R.id.viewerAgencyLink);
        // A null or empty URL hides the link.
        if (TextUtils.isEmpty(agencyUrl)) {
            agencyLink.setVisibility(View.GONE);
        } else {
            agencyLink.setText(agencyUrl);
            StoreIntents intents = new StoreIntents(this);
            agencyLink.setOnClickListener(intents.createClickListener(intents.createViewIntentFromString(agencyUrl)));
        }

        Bitmap bitmap = null;
        try (InputStream in = isFromAssets ? getAssets().open(fileName)
                : new FileInputStream(new File(getExternalFilesDir(""), fileName))) {
            // decodeStream returns null for data it cannot decode, and an IOException such as a
            // missing file also leaves bitmap null; the stream closes either way.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageView mapImage = (ImageView) findViewById(R.id.viewerMapImage);
        if (bitmap != null) {
            mapImage.setImageBitmap(bitmap);
        } else {
            mapImage.setVisibility(View.GONE);
            findViewById(R.id.viewerMapError).setVisibility(View.VISIBLE);
        }
    }
}
