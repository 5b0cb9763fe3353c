/*
 * Runs library classes bundled with the app through their public calls under Robolectric. These
 * are a height animation and the controller that expands and bounces a view, the state-publishing
 * tasks that reach registered ad sessions, the bottom sheet helper, the gradient background
 * builder and an expandable list adapter wrapper. Animations are advanced by hand through
 * getTransformation, and background tasks are awaited by polling while the main looper is idled.
 * The ad sessions added to the shared registry are removed again in a finally block.
 */
package com.drarenor.traveller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.evlevan.animation.HeightAnimation;
import com.evlevan.controller.AnimationController;
import com.evlevan.controller.animators.BounceAnimator;
import com.evlevan.controller.animators.PulseAnimator;
import com.github.florent37.singledateandtimepicker.dialog.BottomSheetHelper;
import com.iab.omid.library.applovin.adsession.AdSession;
import com.iab.omid.library.applovin.internal.AdSessionRegistry;
import com.iab.omid.library.applovin.walking.async.PublishChangedStateTask;
import com.iab.omid.library.applovin.walking.async.PublishStateTask;
import com.iab.omid.library.applovin.walking.async.StateTask;
import com.velneto.views.BackgroundAnimationBuilder;
import com.velneto.views.FlowingGradient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library pieces the app does not start itself, each run once through its public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private static Activity activity() {
        // A set-up plain Activity gives the views a context and a window.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the view's current animation from its first frame to its end. */
    private static void finish(View view) {
        Animation animation = view.getAnimation();
        // The first call fixes the start time at 0 when the animation has none yet. The second, at
        // start offset plus duration, lands on the end and so triggers its end handling, which
        // here may start the next animation.
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(animation.getStartOffset() + animation.getDuration(), new Transformation());
    }

    @Test
    public void heightAnimatorsExpandAndBounce() {
        Activity activity = activity();
        final List<Animation> started = new ArrayList<>();
        // Records every animation started on the view, so the test can count bounce halves and
        // read their start offsets.
        View view = new View(activity) {
            @Override
            public void startAnimation(Animation animation) {
                started.add(animation);
                super.startAnimation(animation);
            }
        };
        FrameLayout root = new FrameLayout(activity);
        // The view starts 100 px tall, the same height the controller below is built with.
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(root);

        HeightAnimation half = new HeightAnimation(view, 100, 200);
        half.setInterpolator(new LinearInterpolator());
        half.setDuration(1000);
        half.getTransformation(0, new Transformation());
        // Linear over 1000 ms, halfway from 100 to 200 gives 150.
        half.getTransformation(500, new Transformation());
        assertEquals(150, view.getLayoutParams().height);

        AnimationController controller = AnimationController.getInstance(100, view);
        controller.setAnimator(new BounceAnimator(100, view));
        controller.expand(300, 200);
        finish(view);
        // One finish brings the expanded height to 200.
        assertEquals(200, view.getLayoutParams().height);

        // A round shrinks to 95% and then bounces back; the next round follows 2 s later, then none.
        started.clear();
        controller.bounce(2);
        finish(view);
        // 95 is 95% of the 100 the controller was made with, not of the 200 just reached.
        assertEquals(95, view.getLayoutParams().height);
        // Finishing the shrink started the bounce back, which this second finish ends.
        finish(view);
        assertEquals(100, view.getLayoutParams().height);
        assertEquals(2, started.size());
        // Five seconds passes the 2 s gap before the second round. The count below then finds
        // exactly two shrink halves, so no third round began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Rounds begun: a round's shrinking half starts at once, its bounce back after 300 ms.
        assertEquals(2, started.stream().filter(a -> a.getStartOffset() == 0).count());

        // A disabled animator does not start a round.
        started.clear();
        controller.setAnimator(new PulseAnimator(100, view));
        // With the controller disabled, bounce starts no animation at all.
        controller.setEnabled(false);
        controller.bounce(1);
        assertEquals(0, started.size());
    }

    @Test
    public void publishTasksDeliverToTheirSessionsOnly() throws Exception {
        // Both sessions sit in the singleton registry, but only s1's id is in the set handed to
        // each task.
        AdSession mine = new AdSession("s1");
        AdSession other = new AdSession("s2");
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        registry.add(mine);
        registry.add(other);
        final JSONObject state = new JSONObject("{\"x\":1}");
        // Held in an array so the anonymous provider reads whatever host state is put there later.
        final JSONObject[] hostState = {new JSONObject("{\"x\":1}")};
        final List<JSONObject> handed = new ArrayList<>();
        StateTask.StateProvider host = new StateTask.StateProvider() {
            public void setState(JSONObject response) { handed.add(response); }
            public JSONObject getState() { return hostState[0]; }
        };
        HashSet<String> ids = new HashSet<>(Collections.singletonList("s1"));
        try {
            // The plain task publishes its state to s1 with timestamp 7 and hands nothing to the
            // host.
            run(new PublishStateTask(host, ids, state, 7L));
            // The changed-state task publishes only a state that differs from the host's, and hands it to the host.
            run(new PublishChangedStateTask(host, ids, state, 8L));
            // Timestamp 8 matched the host's equal state and published nothing; a different host
            // state lets timestamp 9 through.
            hostState[0] = new JSONObject("{\"x\":2}");
            run(new PublishChangedStateTask(host, ids, state, 9L));
            List<String> published = new ArrayList<>();
            // Each published entry is an array of kind, state and timestamp, turned into text with
            // Arrays.toString.
            for (Object[] p : mine.getAdSessionStatePublisher().published) {
                published.add(Arrays.toString(p));
            }
            assertEquals(Arrays.asList("[state, {\"x\":1}, 7]", "[changed, {\"x\":1}, 9]"), published);
            // s2 was registered but not named in the id set, so it receives nothing.
            assertTrue(other.getAdSessionStatePublisher().published.isEmpty());
            assertEquals(Collections.singletonList(state), handed);
        } finally {
            // The registry is a singleton, so the sessions are removed even on failure to keep
            // them out of later tests.
            registry.remove(mine);
            registry.remove(other);
        }
    }

    /** Runs the task on its own executor and waits (at most 10 s) until it tells its listener. */
    private static void run(StateTask task) throws InterruptedException {
        final List<Object> done = new ArrayList<>();
        // The listener receives the finished task; exactly one call, with the task itself, is
        // expected.
        task.setListener(done::add);
        // A fresh single-thread executor with an unbounded queue runs the task off the main
        // thread.
        task.start(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        for (int i = 0; i < 200 && done.isEmpty(); i++) {
            // Idling the main looper on each pass lets anything the task posts there run while the
            // test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList(task), done);
    }

    @Test
    public void bottomSheetOpensOverTheActivityAndClosesOnAnOutsideTap() {
        final List<String> events = new ArrayList<>();
        final View[] popup = new View[1];
        // The listener records the order of the callbacks and keeps the sheet view it is given.
        BottomSheetHelper sheet = new BottomSheetHelper(activity(), R.layout.date_time_sheet).setListener(new BottomSheetHelper.Listener() {
            public void onOpen() { events.add("opened"); }
            public void onLoaded(View popupView) { popup[0] = popupView; events.add("drawn"); }
            public void onClose() { events.add("closed"); }
        });
        sheet.display();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The sheet reports being drawn before being opened, and its view is then attached to the
        // activity's window.
        assertEquals(Arrays.asList("drawn", "opened"), events);
        assertTrue(popup[0].isAttachedToWindow());

        popup[0].findViewById(R.id.date_time_sheet_outside).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("drawn", "opened", "closed"), events);
        // The outside tap hides the view and removes it from the window.
        assertEquals(View.GONE, popup[0].getVisibility());
        assertFalse(popup[0].isAttachedToWindow());

        // From a context that is not an Activity the sheet shows nothing, and opening and closing
        // it do not fail.
        BottomSheetHelper windowless = new BottomSheetHelper(activity().getApplicationContext(), R.layout.date_time_sheet);
        // No assertion follows; the test only needs display and hide not to throw.
        windowless.display();
        windowless.hide();
        // Idling runs any delayed work from display and hide, so a failure there would still
        // surface in this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backgroundBuilderStartsTheFramesOnTheLayout() {
        RelativeLayout layout = new RelativeLayout(activity());
        new BackgroundAnimationBuilder().setRelativeLayout(layout)
                .setBackgroundResource(R.drawable.onboarding_gradient).setDuration(500).start();
        // The builder sets the drawable as the layout's background; onboarding_gradient holds
        // three frames.
        AnimationDrawable frames = (AnimationDrawable) layout.getBackground();
        assertEquals(3, frames.getNumberOfFrames());
        // start leaves the frame animation running.
        assertTrue(frames.isRunning());

        // A gradient view made with a style argument reads its attributes: the default frames.
        assertEquals(3, ((AnimationDrawable) new FlowingGradient(activity(), null, 0).getBackground()).getNumberOfFrames());
    }

    @Test
    public void wrapperDelegatesAndShowsAgainARowHiddenElsewhere() {
        Activity activity = activity();
        List<Map<String, String>> groups = Arrays.asList(Collections.singletonMap("name", "Line 1"),
                Collections.singletonMap("name", "Line 2"));
        // Every group gets the same two-entry list as its children, so each group has two
        // children.
        List<List<Map<String, String>>> children = Collections.nCopies(2, groups);
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        ExpandableListAdapterWrapper wrapper = new ExpandableListAdapterWrapper(new SimpleExpandableListAdapter(
                activity, groups, android.R.layout.simple_expandable_list_item_1, from, to,
                children, android.R.layout.simple_list_item_1, from, to));
        // Counts pass straight through to the wrapped adapter.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(wrapper.getGroupCount(), wrapper.getChildrenCount(0)));

        FrameLayout parent = new FrameLayout(activity);
        View row = wrapper.getGroupView(0, false, null, parent);
        // The row is hidden and tagged, as though the wrapper had hidden it elsewhere.
        row.setVisibility(View.GONE);
        row.setTag(R.id.fgelv_tag_changed_visibility, true);
        // Passed back as the view to reuse, the row is returned as is, made visible with its tag
        // cleared, and bound to group 1.
        assertSame(row, wrapper.getGroupView(1, true, row, parent));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertNull(row.getTag(R.id.fgelv_tag_changed_visibility));
        assertEquals("Line 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }
}
