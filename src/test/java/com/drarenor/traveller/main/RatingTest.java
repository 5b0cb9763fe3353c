/*
 * Robolectric tests of the in-app rating prompt that HomeActivity shows after a return from the
 * route planner. Each test repeats planner round trips through plannerRoundTrip, which reports a
 * RatingDialog only if one appeared during that trip. The tests then drive the dialog's rating bar
 * and buttons and check the feedback event and the store intent. After the prompt is answered, no
 * later trip shows a dialog. The first prompt comes on the third trip, and "later" puts it off by
 * three more.
 */
package com.drarenor.traveller.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import app.ui.common.rating.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import analytics.client.core.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private HomeActivity home;

    @Before
    public void setUp() {
        // The tracker is shared, so old events are cleared before the new home screen is built.
        EventTracker.getInstance().events.clear();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the route planner from home and comes back; returns the rating dialog if one was shown. */
    private RatingDialog plannerRoundTrip() {
        // Counts the dialogs shown so far, so that only the ones from this trip are searched.
        int before = ShadowDialog.getShownDialogs().size();
        home.findViewById(R.id.centerMarkerGetDirection).performClick();
        Intent planner = shadowOf(home).getNextStartedActivity();
        // Feeds the planner's launch back as a cancelled result, as on a return without a route.
        shadowOf(home).receiveResult(planner, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The first RatingDialog shown during this trip is returned; other dialogs are skipped.
        for (Dialog d : shown.subList(before, shown.size())) if (d instanceof RatingDialog) return (RatingDialog) d;
        return null;
    }

    @Test
    public void lowRatingSendsFeedbackToAnalytics() {
        assertNull(plannerRoundTrip());
        assertNull(plannerRoundTrip());
        // Third trip: the first two showed nothing, and this one prompts.
        RatingDialog dialog = plannerRoundTrip();
        assertTrue(dialog.isShowing());

        // Below the threshold of 4: the dialog asks for feedback; empty feedback is not sent.
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3f);
        assertEquals("Tell us what we can do better", ((TextView) dialog.findViewById(R.id.rating_title)).getText().toString());
        EditText feedback = dialog.findViewById(R.id.rating_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        // Empty feedback: submit leaves the dialog open.
        dialog.findViewById(R.id.rating_submit).performClick();
        assertTrue(dialog.isShowing());
        feedback.setText(" Too slow at night ");
        dialog.findViewById(R.id.rating_submit).performClick();
        assertFalse(dialog.isShowing());
        EventTracker.Event event = null;
        // Keeps the last UserFeedback event in the log.
        for (EventTracker.Event e : EventTracker.getInstance().events) if (e.name.equals("UserFeedback")) event = e;
        // The text is trimmed before it is sent: " Too slow at night " arrives as "Too slow at
        // night".
        assertEquals("Too slow at night", event.properties.optString("FeedbackMessage"));

        // Answered: never asked again.
        for (int i = 0; i < 6; i++) assertNull(plannerRoundTrip());
    }

    @Test
    public void laterAsksAgainAndTopRatingOpensStore() {
        plannerRoundTrip();
        plannerRoundTrip();
        // "Later" on the first prompt starts the count over: trips four and five show nothing and
        // the sixth prompts again.
        plannerRoundTrip().findViewById(R.id.rating_later).performClick();
        assertNull(plannerRoundTrip());
        assertNull(plannerRoundTrip());
        RatingDialog dialog = plannerRoundTrip();

        // At the threshold: the store listing opens and the dialog is done for good.
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(4f);
        // Reaching 4 stars closes the dialog by itself, with no submit click.
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent's data holds the app's package name, so it points at this app's listing.
        assertTrue(store.getDataString(), store.getDataString().contains(home.getPackageName()));
        for (int i = 0; i < 6; i++) assertNull(plannerRoundTrip());
    }
}
