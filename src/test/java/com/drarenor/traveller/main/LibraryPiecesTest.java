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

import com.evlevan.c.HeightAnimation;
import com.evlevan.d.AnimationController;
import com.evlevan.d.b.BounceAnimator;
import com.evlevan.d.b.PulseAnimator;
import com.github.florent37.singledateandtimepicker.h.b_2;
import com.iab.omid.library.applovin.adsession.a_2;
import com.iab.omid.library.applovin.walking.a.e;
import com.iab.omid.library.applovin.walking.a.f;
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
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the view's current animation from its first frame to its end. */
    private static void finish(View view) {
        Animation animation = view.getAnimation();
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(animation.getStartOffset() + animation.getDuration(), new Transformation());
    }

    @Test
    public void heightAnimatorsExpandAndBounce() {
        Activity activity = activity();
        final List<Animation> started = new ArrayList<>();
        View view = new View(activity) {
            @Override
            public void startAnimation(Animation animation) {
                started.add(animation);
                super.startAnimation(animation);
            }
        };
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(root);

        HeightAnimation half = new HeightAnimation(view, 100, 200);
        half.setInterpolator(new LinearInterpolator());
        half.setDuration(1000);
        half.getTransformation(0, new Transformation());
        half.getTransformation(500, new Transformation());
        assertEquals(150, view.getLayoutParams().height);

        AnimationController controller = AnimationController.getInstance(100, view);
        controller.setAnimator(new BounceAnimator(100, view));
        controller.expand(300, 200);
        finish(view);
        assertEquals(200, view.getLayoutParams().height);

        // A round shrinks to 95% and then bounces back; the next round follows 2 s later, then none.
        started.clear();
        controller.bounce(2);
        finish(view);
        assertEquals(95, view.getLayoutParams().height);
        finish(view);
        assertEquals(100, view.getLayoutParams().height);
        assertEquals(2, started.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Rounds begun: a round's shrinking half starts at once, its bounce back after 300 ms.
        assertEquals(2, started.stream().filter(a -> a.getStartOffset() == 0).count());

        // A disabled animator does not start a round.
        started.clear();
        controller.setAnimator(new PulseAnimator(100, view));
        controller.setEnabled(false);
        controller.bounce(1);
        assertEquals(0, started.size());
    }

    @Test
    public void publishTasksDeliverToTheirSessionsOnly() throws Exception {
        a_2 mine = new a_2("s1");
        a_2 other = new a_2("s2");
        com.iab.omid.library.applovin.b.a_2 registry = com.iab.omid.library.applovin.b.a_2.a();
        registry.a(mine);
        registry.a(other);
        final JSONObject state = new JSONObject("{\"x\":1}");
        final JSONObject[] hostState = {new JSONObject("{\"x\":1}")};
        final List<JSONObject> handed = new ArrayList<>();
        e.b_3 host = new e.b_3() {
            public void a(JSONObject response) { handed.add(response); }
            public JSONObject b() { return hostState[0]; }
        };
        HashSet<String> ids = new HashSet<>(Collections.singletonList("s1"));
        try {
            run(new e(host, ids, state, 7L));
            // f publishes only a state that differs from the host's, and hands it to the host.
            run(new f(host, ids, state, 8L));
            hostState[0] = new JSONObject("{\"x\":2}");
            run(new f(host, ids, state, 9L));
            List<String> published = new ArrayList<>();
            for (Object[] p : mine.getAdSessionStatePublisher().published) {
                published.add(Arrays.toString(p));
            }
            assertEquals(Arrays.asList("[b, {\"x\":1}, 7]", "[a, {\"x\":1}, 9]"), published);
            assertTrue(other.getAdSessionStatePublisher().published.isEmpty());
            assertEquals(Collections.singletonList(state), handed);
        } finally {
            registry.c(mine);
            registry.c(other);
        }
    }

    /** Runs the task on its own executor and waits (at most 10 s) until it tells its listener. */
    private static void run(com.iab.omid.library.applovin.walking.a.b_2 task) throws InterruptedException {
        final List<Object> done = new ArrayList<>();
        task.a((e.a_2) done::add);
        task.a(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        for (int i = 0; i < 200 && done.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList(task), done);
    }

    @Test
    public void bottomSheetOpensOverTheActivityAndClosesOnAnOutsideTap() {
        final List<String> events = new ArrayList<>();
        final View[] popup = new View[1];
        b_2 sheet = new b_2(activity(), R.layout.date_time_sheet).m(new b_2.d() {
            public void a() { events.add("opened"); }
            public void b(View popupView) { popup[0] = popupView; events.add("drawn"); }
            public void onClose() { events.add("closed"); }
        });
        sheet.i();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("drawn", "opened"), events);
        assertTrue(popup[0].isAttachedToWindow());

        popup[0].findViewById(R.id.date_time_sheet_outside).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("drawn", "opened", "closed"), events);
        assertEquals(View.GONE, popup[0].getVisibility());
        assertFalse(popup[0].isAttachedToWindow());

        // From a context that is not an Activity the sheet shows nothing, and opening and closing
        // it do not fail.
        b_2 windowless = new b_2(activity().getApplicationContext(), R.layout.date_time_sheet);
        windowless.i();
        windowless.j();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backgroundBuilderStartsTheFramesOnTheLayout() {
        RelativeLayout layout = new RelativeLayout(activity());
        new BackgroundAnimationBuilder().setRelativeLayout(layout)
                .setBackgroundResource(R.drawable.onboarding_gradient).setDuration(500).start();
        AnimationDrawable frames = (AnimationDrawable) layout.getBackground();
        assertEquals(3, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());

        // A gradient view made with a style argument reads its attributes: the default frames.
        assertEquals(3, ((AnimationDrawable) new FlowingGradient(activity(), null, 0).getBackground()).getNumberOfFrames());
    }

    @Test
    public void wrapperDelegatesAndShowsAgainARowHiddenElsewhere() {
        Activity activity = activity();
        List<Map<String, String>> groups = Arrays.asList(Collections.singletonMap("name", "Line 1"),
                Collections.singletonMap("name", "Line 2"));
        List<List<Map<String, String>>> children = Collections.nCopies(2, groups);
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        ExpandableListAdapterWrapper wrapper = new ExpandableListAdapterWrapper(new SimpleExpandableListAdapter(
                activity, groups, android.R.layout.simple_expandable_list_item_1, from, to,
                children, android.R.layout.simple_list_item_1, from, to));
        assertEquals(Arrays.asList(2, 2), Arrays.asList(wrapper.getGroupCount(), wrapper.getChildrenCount(0)));

        FrameLayout parent = new FrameLayout(activity);
        View row = wrapper.getGroupView(0, false, null, parent);
        row.setVisibility(View.GONE);
        row.setTag(R.id.fgelv_tag_changed_visibility, true);
        assertSame(row, wrapper.getGroupView(1, true, row, parent));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertNull(row.getTag(R.id.fgelv_tag_changed_visibility));
        assertEquals("Line 2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }
}
