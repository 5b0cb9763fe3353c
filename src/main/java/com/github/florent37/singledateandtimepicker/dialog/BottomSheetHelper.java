/*
 * Shows a layout as a full-screen overlay window above an Activity, slides it up from the bottom,
 * and later slides it down and removes it. display() calls init(), which posts the inflate-and-add
 * step to the main thread at 100 ms, and then posts the slide-in at 200 ms; hide() posts the
 * slide-out at 200 ms. The fields view, windowManager and listener are shared by these delayed
 * runnables, so the order of steps rests on those delays. The listener hears onLoaded on the first
 * pre-draw, onOpen when the slide-in ends, and onClose when the slide-out ends, just before the
 * window is removed.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class BottomSheetHelper {

    private Context context;
    private WindowManager windowManager;
    /**
     * Stays null until the delayed init step runs with an Activity context; the animation
     * runnables return early while it is null.
     */
    private View view;
    private int layoutId;

    private Listener listener;
    private Handler handler;

    public BottomSheetHelper(Context context, int layoutRes) {
        this.context = context;
        this.layoutId = layoutRes;
        // Bound to the main looper, so every posted runnable touches views on the UI thread,
        // whichever thread calls display() or hide().
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void init() {
        // Runs after 100 ms; the slide-in in display() runs at 200 ms and needs view set by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any context that is not an Activity adds nothing and leaves view null.
                if (context instanceof Activity) {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                    // With a null root the attach flag has no effect, and the inflated layout's
                    // own root view is returned.
                    view = LayoutInflater.from(context).inflate(layoutId, null, true);

                    // Fills the parent as a sub-window of the activity's window.
                    // FLAG_NOT_FOCUSABLE keeps key focus away from the overlay, and TRANSLUCENT
                    // lets transparent parts of the layout show the activity beneath.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.FIRST_SUB_WINDOW, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);

                    // Adds SOFT_INPUT_IS_FORWARD_NAVIGATION when it is not already set, on a copy
                    // of the params.
                    if ((lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
                        WindowManager.LayoutParams newLp = new WindowManager.LayoutParams();
                        newLp.copyFrom(lp);
                        newLp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
                        lp = newLp;
                    }
                    // From here the view has a window token, which remove() checks.
                    windowManager.addView(view, lp);

                    // A tap on the outside area of the layout starts the same delayed slide-out as
                    // hide().
                    view.findViewById(com.github.florent37.singledateandtimepicker.R.id.date_time_sheet_outside).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hide();
                        }
                    });

                    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed at once so onLoaded runs only on the first draw, after
                            // layout.
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (listener != null) {
                                listener.onLoaded(view);
                            }
                            return true;
                        }
                    });
                }
            }
        }, 100);
    }

    private void remove() {
        // The token is null once the view is detached, so removeView is skipped when the view is
        // no longer attached, for example when a second hide() ends after the first has removed
        // it.
        if (view.getWindowToken() != null) {
            windowManager.removeView(view);
        }
    }

    public void display() {
        this.init();

        // slides the popup in once it has been added (after 100 ms)
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing was added for a context that is not an Activity.
                if (view == null) return;
                // Starts one full view height below the resting place and ends at 0. For a sheet
                // 800 px tall, translationY goes from 800 to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, new float[]{view.getHeight(), 0});
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // onOpen() fires only once the slide-in has finished.
                        if (listener != null)
                            listener.onOpen();
                    }
                });

                animator.start();
            }
        }, 200);
    }

    public void hide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view == null) return;
                // Reverse of the slide-in: for an 800 px sheet, translationY goes from 0 to 800,
                // which moves it off the bottom.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, new float[]{0, view.getHeight()});

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden first, then onClose runs while the view is still attached, and
                        // only then is the window removed.
                        view.setVisibility(View.GONE);
                        if (listener != null)
                            listener.onClose();
                        remove();
                    }
                });

                animator.start();
            }
        }, 200);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public BottomSheetHelper setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onLoaded receives the inflated root once, after its first layout, so its content can be
     * filled in; onOpen and onClose mark the ends of the two animations.
     */
    public interface Listener {
        void onOpen();

        void onLoaded(View popupView);

        void onClose();
    }
}
