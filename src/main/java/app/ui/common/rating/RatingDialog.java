/*
 * Gates a rating prompt by a session counter kept in private shared preferences, then drives the
 * prompt's two paths. show() updates the counter and only reaches Dialog.show when the prompt is
 * due, which is also when onCreate first runs and wires the views. The rating bar either closes
 * the dialog and opens the store listing, or switches it to a feedback form whose submit button
 * hands the text to the builder's listener. Both completing paths set the done flag, after which
 * show() returns at once.
 */
package app.ui.common.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarenor.traveller.main.R;

import app.store.StoreLinks;

/**
 * Asks for a rating every few sessions. A rating at or above the threshold opens the store
 * listing; a lower one asks for feedback and hands it to the listener.
 */
public class RatingDialog extends Dialog {
    /**
     * One preferences file holds the count of show() calls since the last display and the flag
     * that markDone sets.
     */
    private static final String PREFS_NAME = "RatingDialog";
    private static final String SESSION_KEY = "session_count";
    private static final String DONE_KEY = "rated";

    private final Builder builder;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        final TextView titleText = (TextView) findViewById(R.id.rating_title);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        final EditText feedbackText = (EditText) findViewById(R.id.rating_feedback);
        final Button submitButton = (Button) findViewById(R.id.rating_submit);
        // Zero is the builder's unset value and keeps the layout's own text color.
        if (builder.positiveButtonColor != 0) {
            submitButton.setTextColor(getContext().getResources().getColor(builder.positiveButtonColor));
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // With the default threshold of 4.0, a rating of 4 or 5 goes to the store; a
                // rating of 2.5 shows the feedback form; a rating of 0, which a cleared bar
                // reports, changes nothing.
                if (rating >= builder.threshold) {
                    markDone();
                    dismiss();
                    StoreLinks.openStoreListing(getContext(), getContext().getPackageName());
                } else if (rating > 0) {
                    titleText.setText(R.string.rating_feedback_title);
                    feedbackText.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = feedbackText.getText().toString().trim();
                // Blank or whitespace-only text keeps the dialog open and sets no flag.
                if (feedback.isEmpty()) {
                    return;
                }
                markDone();
                dismiss();
                if (builder.feedbackListener != null) {
                    builder.feedbackListener.onFeedback(feedback);
                }
            }
        });
        // Later only closes the dialog: no flag is set, and since show() already reset the count,
        // the prompt comes back after another session's worth of calls.
        findViewById(R.id.rating_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Counts this session; shows the dialog when the count reaches the session setting, then
     * counts again from zero. Once rated or answered it is not shown again.
     */
    @Override
    public void show() {
        SharedPreferences prefs = getPrefs();
        if (prefs.getBoolean(DONE_KEY, false)) {
            return;
        }
        // With session 3, the first two calls store 1 and 2 and return; the third reaches 3,
        // stores 0 and shows. A session of 1 or less shows on each call.
        int count = prefs.getInt(SESSION_KEY, 0) + 1;
        if (count < builder.session) {
            prefs.edit().putInt(SESSION_KEY, count).apply();
            return;
        }
        prefs.edit().putInt(SESSION_KEY, 0).apply();
        super.show();
    }

    private void markDone() {
        getPrefs().edit().putBoolean(DONE_KEY, true).apply();
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults are a threshold of 4.0, a session of 1, no button color and no listener; the dialog
     * keeps a reference to this builder and reads it when shown and when rated.
     */
    public static class Builder {
        public interface FeedbackListener {
            void onFeedback(String feedback);
        }

        private final Context context;
        private float threshold = 4.0F;
        private int session = 1;
        private int positiveButtonColor;
        private FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /** Show on every session-th call of show(). */
        public Builder setSession(int session) {
            this.session = session;
            return this;
        }

        /** A color resource for the submit button's text. */
        public Builder setPositiveButtonColor(int colorRes) {
            this.positiveButtonColor = colorRes;
            return this;
        }

        public Builder setFeedbackListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
