/*
 * Covers downloading, listing, viewing and deleting transit maps against a local TransitServer,
 * which is started before each test and stopped after it. The first test follows the user path
 * from home's map button through the empty list and the catalog to a download. It then checks the
 * new row, opens the viewer and deletes the map with a long press. The second test checks that a
 * repeated download is listed once in HomeActivity.downloadedMaps, that a missing file shows the
 * viewer's error view, and that a failed fetch leaves no file. Downloads finish asynchronously, so
 * waitFor pumps the main looper until a condition holds.
 */
package com.drarenor.traveller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.traveller.widgets.TransitMapViewerActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class TransitMapsTest {
    /**
     * Shared by the before and after methods, so each test gets its own running server.
     */
    private TransitServer server;

    @Before
    public void startServer() throws Exception {
        server = TransitServer.start(TransitServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Home's map button -> empty list -> catalog -> download -> listed -> viewer -> long-press delete. */
    @Test
    public void downloadViewAndDeleteMap() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.downloadMapButton).performClick();
        TransitMapListActivity list = Robolectric.buildActivity(TransitMapListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.mapListView);
        assertEquals(0, rows.getAdapter().getCount());

        list.findViewById(R.id.viewCatalogButton).performClick();
        ExpandableListView catalog = Robolectric.buildActivity(TransitMapCatalogActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get().findViewById(R.id.catalogListView);
        ExpandableListAdapter groups = catalog.getExpandableListAdapter();
        // Three countries in file order; the online pdf map is left out of Germany's two.
        assertEquals(3, groups.getGroupCount());
        assertEquals(2, groups.getChildrenCount(0));
        catalog.expandGroup(0);
        // Flat positions count group headers. With group 0 expanded, position 0 is its header and
        // position 1 is its first child.
        catalog.performItemClick(null, 1, 0);
        // The downloaded file is expected directly in the app's external files directory.
        File file = new File(list.getExternalFilesDir(""), "elmstead_network.png");
        // The download is asynchronous, so the list is polled until it shows one row.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(file.isFile());
        assertEquals("Elmstead network map downloaded", ShadowToast.getTextOfLatestToast());

        // Lays out the list's rows so that getChildAt returns views.
        shadowOf(rows).populateItems();
        assertEquals("Elmstead network map", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The click opens the viewer through the list activity, whose started intent is taken
        // next.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        TransitMapViewerActivity viewer = Robolectric.buildActivity(TransitMapViewerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Elmstead network map", ((TextView) viewer.findViewById(R.id.viewerMapName)).getText().toString());
        ImageView image = viewer.findViewById(R.id.viewerMapImage);
        // The image decoded from the downloaded file is 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The listener is called directly and shows a SweetAlert confirmation, whose confirm
        // button comes from that library's resources.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Lets work posted by the confirm click run before the file and the list are checked.
        idle();
        assertFalse(file.exists());
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** A map fetched twice is listed once; a lost file shows the viewer's error; a failed fetch leaves no file and no row. */
    @Test
    public void downloadRulesAndMissingFile() throws Exception {
        // The list is static and outlives a single test, so it is cleared to make the size check
        // count only this test's downloads.
        HomeActivity.downloadedMaps.clear();
        Activity activity = Robolectric.buildActivity(TransitMapCatalogActivity.class).setup().get();
        ExpandableListView catalog = activity.findViewById(R.id.catalogListView);
        catalog.expandGroup(2);
        for (int i = 0; i < 2; i++) {
            // Only group 2 is expanded, so positions 0 to 2 are the three headers and position 3
            // is group 2's first child.
            catalog.performItemClick(null, 3, 0);
            String done = "Hillview rail map downloaded";
            waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
            // The toast record is cleared so the second pass waits for its own toast, not the
            // first one.
            ShadowToast.reset();
        }
        assertEquals(1, HomeActivity.downloadedMaps.size());

        // Opens the viewer for a file that was never downloaded in this test.
        Intent open = new Intent().putExtra("displayName", "Lakeside tram map").putExtra("fileName", "lakeside_tram.png");
        TransitMapViewerActivity viewer = Robolectric.buildActivity(TransitMapViewerActivity.class, open).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.viewerMapImage).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewerMapError).getVisibility());

        // With the server down, the next fetch fails.
        server.stop();
        catalog.expandGroup(1);
        // Groups 1 and 2 are now open, so positions 0 and 1 are the first two headers and position
        // 2 is group 1's first child.
        catalog.performItemClick(null, 2, 0);
        String failed = "Could not download Lakeside tram map";
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getExternalFilesDir(""), "lakeside_tram.png").exists());
        assertEquals(1, HomeActivity.downloadedMaps.size());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 passes of 50 ms, about ten seconds. On timeout it returns silently, and the
        // assertion that follows reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
