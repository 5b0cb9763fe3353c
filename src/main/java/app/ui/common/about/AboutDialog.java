/*
 * Builds and shows the about dialog in one call: it inflates the layout, fills the image, name and
 * developer line, wires the privacy, store, more-apps and premium buttons, and then shows the
 * dialog. The dialog is created before the buttons are wired so that the premium click can close
 * it. The store buttons hand the activity and package name to StoreLinks, and the privacy link
 * goes through a StoreIntents click listener.
 */
package app.ui.common.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.traveller.main.R;

import app.store.StoreIntents;
import app.store.StoreLinks;

/**
 * The about dialog: app name, developer, privacy policy, store links and, for free users, the
 * premium button.
 */
public class AboutDialog {

    /**
     * @param isAmazon        installed from the Amazon Appstore (names the store on its button)
     * @param premiumListener starts the purchase; null hides the premium button
     * @param errorListener   called when the developer's store page cannot be opened
     */
    public static void show(final Activity activity, String appName, final String developer,
                            final String packageName, String privacyUrl, int imageRes,
                            boolean isAmazon, boolean isPurchased,
                            final View.OnClickListener premiumListener,
                            final View.OnClickListener errorListener,
                            DialogInterface.OnDismissListener dismissListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_about, null);
        ((ImageView) view.findViewById(R.id.about_image)).setImageResource(imageRes);
        ((TextView) view.findViewById(R.id.about_app_name)).setText(appName);
        ((TextView) view.findViewById(R.id.about_developer))
                .setText(activity.getString(R.string.about_developer, developer));

        // A null listener on the OK button still closes the dialog, as AlertDialog does for its
        // buttons; the dismiss listener runs on every close, including the one the premium button
        // causes.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dismissListener)
                .create();

        StoreIntents intents = new StoreIntents(activity);
        view.findViewById(R.id.about_privacy)
                .setOnClickListener(intents.createClickListener(intents.createViewIntentFromString(privacyUrl)));

        Button storeButton = (Button) view.findViewById(R.id.about_store);
        // isAmazon only changes the button's label; the click below always calls openStoreListing
        // the same way.
        storeButton.setText(isAmazon ? R.string.about_store_amazon : R.string.about_store_google);
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLinks.openStoreListing(activity, packageName);
            }
        });
        view.findViewById(R.id.about_more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLinks.openMoreFromDeveloper(activity, packageName, developer, errorListener);
            }
        });

        Button premiumButton = (Button) view.findViewById(R.id.about_premium);
        // The button is hidden both once the purchase is made and when no purchase callback is
        // given, so a visible button always has a listener.
        if (isPurchased || premiumListener == null) {
            premiumButton.setVisibility(View.GONE);
        } else {
            premiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The about dialog is closed before the purchase callback gets the click, and
                    // the same view is passed on.
                    dialog.dismiss();
                    premiumListener.onClick(v);
                }
            });
        }
        dialog.show();
    }
}
