/*
 * Lists the transit maps already downloaded to the device and lets the user open or delete them,
 * or go to the catalog for more. The list comes from HomeActivity.downloadedMaps when that is set,
 * otherwise from AppStorage. It is shown through a TransitMapListAdapter held in a static field. A
 * tap opens the map viewer with the map's name, agency URL and file name. A long press asks for
 * confirmation, then deletes the file from the external files directory and removes the entry from
 * the list.
 */
package com.drarenor.traveller.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drarenor.traveller.main.transit.TransitMapInfo;
import com.drarenor.traveller.widgets.TransitMapViewerActivity;

import java.io.File;
import java.util.ArrayList;

public class TransitMapListActivity extends AppCompatActivity {

    /**
     * Public and static, and reassigned on each onCreate, so it refers to the adapter of the most
     * recently created instance.
     */
    public static TransitMapListAdapter listAdapter;
    /**
     * When HomeActivity.downloadedMaps is non-null, this is the same list object, so removals here
     * also change that list.
     */
    ArrayList<TransitMapInfo> transitMaps;
    private Context context;

    /**
     * Passes the map's identity as extras and starts the viewer for a result with request code
     * 1234.
     */
    public void openTransitMap(TransitMapInfo transitMapInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("displayName", transitMapInfo.displayName);
        bundle.putString("agencyUrl", transitMapInfo.agencyUrl);
        bundle.putString("fileName", transitMapInfo.fileName);
        // The listed maps are downloaded files in the external files directory, not assets.
        bundle.putBoolean("isFromAssets", false);
        Intent intent = new Intent(this, TransitMapViewerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1234);
    }

    public void openCatalog() {
        Intent intent = new Intent(this, TransitMapCatalogActivity.class);
        startActivity(intent);
    }

    /**
     * When this activity is the only one in its task, back opens HomeActivity instead of leaving
     * the app; otherwise normal back navigation applies.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map_list);
        // Kept so the anonymous listeners below can build dialogs and resolve strings and file
        // paths.
        this.context = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ListView listView = (ListView) findViewById(R.id.mapListView);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        Button viewCatalogButton = (Button) findViewById(R.id.viewCatalogButton);
        transitMaps = HomeActivity.downloadedMaps;
        // Falls back to loading from AppStorage when HomeActivity has not populated its list.
        if (transitMaps == null) {
            transitMaps = AppStorage.loadTransitMaps(this);
        }
        // Assigns the static field and the list's adapter in one step.
        listView.setAdapter(listAdapter = new TransitMapListAdapter(this, transitMaps));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter was built from transitMaps, so the clicked position is used directly
                // as its index.
                openTransitMap(transitMaps.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final TransitMapInfo transitMap = transitMaps.get(position);
                SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                alertDialog.setTitleText(
                        context.getString(R.string.delete)
                );
                // The remove string is a format pattern filled in with the map's display name.
                alertDialog.setContentText(
                        String.format(
                                context.getResources().getString(R.string.remove),
                                transitMap.displayName
                        ));
                alertDialog.setConfirmText(context.getString(R.string.ok));
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // The path is the app's external files directory plus the stored file
                        // name; for example, fileName city.pdf gives <dir>/city.pdf.
                        File file = new File(context.getExternalFilesDir("") + "/" + transitMap.fileName);
                        // The entry is disabled and removed only when the file exists and deletion
                        // succeeds. Otherwise the dialog closes and the list stays unchanged.
                        if (file.isFile()) {
                            if (file.delete()) {
                                transitMap.enabled = false;
                                // Removes by the position captured at long-press time, then asks
                                // the adapter to redraw.
                                transitMaps.remove(position);
                                listAdapter.refresh();
                            }
                        }
                    }
                });
                alertDialog.setCancelText(context.getString(R.string.cancel));
                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                alertDialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the task-root check also applies to the on-screen
                // back button.
                onBackPressed();
            }
        });

        viewCatalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCatalog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
