/*
 * Builds Android intents for store, email and share actions, and starts them with errors caught.
 * Store links come from string resources formatted with a package name. The code picks between an
 * app link and a web link, either by whether any installed activity resolves the first intent or
 * by whether a given package is installed. Every instance method reads the Context passed to the
 * constructor, so it must be non-null before any call. Launches go through startIntentSafely,
 * which logs and then calls Context.startActivity.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.safedk.android.utils.Logger;

/**
 * Utility class for Store-related Intents
 */
public final class StoreIntents {
    /**
     * Used for each string lookup, package query and activity start; it is set only in the
     * constructor, and a null value makes the first method that uses it throw
     * NullPointerException.
     */
    private Context context;

    public StoreIntents(Context context) {
        this.context = context;
    }

    /**
     * Check if a package is installed
     */
    private void checkPackageInstalled(int packageNameResId) throws PackageManager.NameNotFoundException {
        // The returned PackageInfo is discarded, so the call only serves as an existence test: it
        // throws NameNotFoundException when the package named by the string resource is not
        // installed.
        context.getPackageManager().getPackageInfo(context.getString(packageNameResId), 0);
    }

    /**
     * Create an onClickListener for common intent usage
     */
    public View.OnClickListener createClickListener(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is captured when the listener is created, so each click starts that
                // same Intent object.
                startIntentSafely(intent);
            }
        };
    }

    /**
     * Create a new Intent with common flags
     */
    public Intent createIntent(int linkResId, String packageName) {
        // getString(linkResId, packageName) uses the resource as a format string with packageName
        // as its argument; the resulting text is parsed into a Uri.
        return createViewIntent(parseResourceUri(linkResId, packageName));
    }

    public Intent createViewIntent(Uri uri) {
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is
        // not an Activity, such as an application context.
        return new Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public Intent createViewIntentFromString(String uri) {
        return createViewIntent(parseUri(uri));
    }

    /**
     * Safely start an Intent with error handling
     */
    public void startIntentSafely(Intent intent) {
        // Catching Throwable means a missing handler (ActivityNotFoundException) or any other
        // failure is only printed, and the caller gets no signal that nothing opened.
        try {
            startActivityLogged(context, intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Get the appropriate store Intent
     */
    public @NonNull
    Intent getStoreIntent(String packageName) {
        Intent intent = createIntent(StoreStrings.storePageLink, packageName);
        return intent.resolveActivity(context.getPackageManager()) != null
                ? intent
                : createViewIntentFromString(StoreLinks.getBrowseUrl(context) + packageName);
    }

    /**
     * Get the developer's store Intent
     */
    public @NonNull
    Intent getDeveloperStoreIntent(String packageName) {
        Intent intent = createIntent(StoreStrings.moreFromDeveloperLink, packageName);
        return intent.resolveActivity(context.getPackageManager()) != null
                ? intent
                : createViewIntentFromString(StoreLinks.getBrowseUrl(context) + packageName + "&showAll=1");
    }

    /**
     * Get the market Intent
     */
    public Intent getMarketIntent(String packageName) {
        try {
            // Any exception, including NameNotFoundException, selects the web link instead of the
            // app link.
            checkPackageInstalled(StoreStrings.marketPackage);
            return createIntent(StoreStrings.marketAppLink, packageName);
        } catch (Exception e) {
            return createIntent(StoreStrings.marketWebLink, packageName);
        }
    }

    /**
     * Get the Amazon Intent
     */
    public @NonNull
    Intent getAmazonIntent(String packageName) {
        Intent intent = createIntent(StoreStrings.developerPageLink, packageName);
        return intent.resolveActivity(context.getPackageManager()) != null
                ? intent
                : createIntent(StoreStrings.developerWebLink, packageName);
    }

    /**
     * Get the Google Play Intent
     */
    public @NonNull
    Intent getGoogleIntent(String packageName) {
        Intent intent = createIntent(StoreStrings.productPageLink, packageName);
        return intent.resolveActivity(context.getPackageManager()) != null
                ? intent
                : createIntent(StoreStrings.productWebLink, packageName);
    }

    /**
     * Get the App Intent
     */
    public Intent getAppIntent(String packageName) {
        try {
            checkPackageInstalled(StoreStrings.appPackage);
            return createIntent(StoreStrings.appLink, packageName);
        } catch (Exception e) {
            return createIntent(StoreStrings.appWebLink, packageName);
        }
    }

    /**
     * Get the fallback Intent
     */
    public Intent getFallbackIntent(String packageName) {
        try {
            return createIntent(StoreStrings.fallbackLink, packageName);
        } catch (Exception e) {
            return createIntent(StoreStrings.fallbackLink, packageName);
        }
    }

    /**
     * Create an email Intent
     */
    public @NonNull
    Intent createEmailIntent(String email, String subject, String message) {
        // The bare "mailto:" data together with ACTION_SENDTO limits the choice of handlers to
        // email apps. The recipient is passed in EXTRA_EMAIL, which must be a String array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Create a share Intent
     */
    public @NonNull
    Intent createShareIntent(String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND needs a MIME type; "text/plain" lets any text-sharing app receive the
        // subject and message extras.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Parse resource URI with parameter
     */
    public Uri parseResourceUri(int resourceId, String param) {
        return Uri.parse(context.getString(resourceId, param));
    }

    /**
     * Parse URI directly
     */
    public Uri parseUri(String uri) {
        return Uri.parse(uri);
    }

    /**
     * Safe activity launch with logging
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written before this check, so it is also written for a null intent,
        // which is then skipped without an error.
        if (!(intent == null)) {
            context.startActivity(intent);
        }
    }
}
