package com.github.florent37.singledateandtimepicker.h;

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

/**
 * Shows an inflated layout as a full-screen window over an Activity, sliding it up to open and
 * down to close.
 */
public class b_2 {

    private Context a;
    private WindowManager f;
    private View c;
    private int b;

    private d d_3;
    private Handler e;

    public b_2(Context context, int layoutRes) {
        this.a = context;
        this.b = layoutRes;
        // Main-looper handler so window and view work in the posted runnables runs on the UI
        // thread.
        this.e = new Handler(Looper.getMainLooper());
    }

    private void k() {
        // Runs after 100 ms; the slide-in in i() runs at 200 ms and needs c set by then.
        e.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any context that is not an Activity adds nothing and leaves c null.
                if (a instanceof Activity) {
                    f = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);

                    // Inflated without a parent; the window supplies the layout params.
                    c = LayoutInflater.from(a).inflate(b, null, true);

                    // Not focusable, so key input stays with the window below; translucent so
                    // transparent areas show it.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.FIRST_SUB_WINDOW, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);

                    if ((lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
                        WindowManager.LayoutParams newLp = new WindowManager.LayoutParams();
                        // Params are copied before the flag is added.
                        newLp.copyFrom(lp);
                        newLp.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
                        lp = newLp;
                    }
                    f.addView(c, lp);

                    // A click on this view closes the popup.
                    c.findViewById(com.github.florent37.singledateandtimepicker.d.b).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            j();
                        }
                    });

                    c.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed at once so b runs only on the first draw, after layout.
                            c.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (d_3 != null) {
                                d_3.b(c);
                            }
                            // True lets that first frame draw.
                            return true;
                        }
                    });
                }
            }
        }, 100);
    }

    private void l() {
        // A view without a window token is not attached, so removal is skipped.
        if (c.getWindowToken() != null) {
            f.removeView(c);
        }
    }

    public void i() {
        this.k();

        // slides the popup in once it has been added (after 100 ms)
        e.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing was added for a context that is not an Activity.
                if (c == null) return;
                // Starts one view height below its final place; the height is read at run time,
                // after layout.
                ObjectAnimator animator = ObjectAnimator.ofFloat(c, View.TRANSLATION_Y, new float[]{c.getHeight(), 0});
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // a() fires only once the slide-in has finished.
                        if (d_3 != null)
                            d_3.a();
                    }
                });

                animator.start();
            }
        }, 200);
    }

    public void j() {
        e.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (c == null) return;
                // Slides down by its own height before being hidden.
                ObjectAnimator animator = ObjectAnimator.ofFloat(c, View.TRANSLATION_Y, new float[]{0, c.getHeight()});

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden first, then the listener is told, then the view leaves the
                        // window.
                        c.setVisibility(View.GONE);
                        if (d_3 != null)
                            d_3.onClose();
                        l();
                    }
                });

                animator.start();
            }
        }, 200);
    }

    /**
     * Returns this for chaining; null is allowed, since every use checks it.
     */
    public b_2 m(d listener) {
        this.d_3 = listener;
        return this;
    }

    public interface d {
        void a();

        void b(View popupView);

        void onClose();
    }
}
