/*
 * Finds and opens store pages for this app. It first decides whether the app was installed by an
 * installer whose package starts with "com.amazon"; when no installer is recorded, it instead
 * checks whether the device maker is "amazon". The regional base URL for Amazon's store comes from
 * a country code, which is read from shared preferences or, if none is saved, from the device
 * locale. Intents are built from StoreStrings format resources and fall back to web URLs when no
 * activity resolves them. Every member is static, and all launches pass through launchIntent to
 * get task flags.
 */
package app.store;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 *
 * StoreLinks Class - Used to find the appropriate store links
 * ***/
public class StoreLinks {
    /**
     * Preferences file and keys are only read here; the city and country values are written
     * elsewhere.
     */
    private static final String PREFS_NAME = "ELTARIA_AD_PREF";
    private static final String CITY_KEY = "ELTARIA_USER_CITY";
    private static final String COUNTRY_KEY = "ELTARIA_USER_COUNTRY";
    /**
     * Label prefix used by getStoreLabel when the app was not installed from Amazon; the package
     * name is appended directly.
     */
    private static final String defaultStore = "Google Play Store: https://play.google.com/store/apps/details?id=";

    /**
     * Amazon Appstore link base for the saved country, falling back to amazon.com
     ****/
    public static String getStoreUrl(Context context) {
        // Upper-casing with Locale.ROOT lets "de" match "DE" regardless of the device language.
        // Both two-letter and some three-letter codes are listed below.
        String countryCode = getSavedCountry(context).toUpperCase(Locale.ROOT);
        String url;

        switch (countryCode) {
            // Spain, Andorra
            case "ES":
            case "ESP":
            case "AD":
                url = "https://www.amazon.es";
                break;

            // Germany, Switzerland, Liechtenstein, Austria, Luxembourg
            case "DE":
            case "CH":
            case "LI":
            case "AT":
            case "LU":
            case "DEU":
                url = "https://www.amazon.de";
                break;

            // Ireland, UK, Guernsey, Jersey, Gibraltar, Isle of Man
            case "GB":
            case "IE":
            case "UK":
            case "GG":
            case "JE":
            case "GI":
            case "IM":
            case "GBR":
                url = "https://www.amazon.co.uk";
                break;

            // Japan
            case "JP":
                url = "https://www.amazon.co.jp";
                break;

            // France, Monaco, Belgium
            case "FR":
            case "MC":
            case "BE":
            case "FRA":
                url = "https://www.amazon.fr";
                break;

            // Australia, Cocos (Keeling) Islands, Christmas Island, Cook Islands,
            // Niue, New Zealand, Tokelau
            case "AU":
            case "CK":
            case "CC":
            case "CX":
            case "NU":
            case "NZ":
            case "TK":
                url = "https://www.amazon.com.au";
                break;

            // Canada, Canada
            case "CA":
            case "CAN":
                url = "https://www.amazon.ca";
                break;

            // China
            case "CN":
                url = "https://www.amazon.cn";
                break;

            // Italy, Vatican City State, San Marino
            case "IT":
            case "VA":
            case "SM":
            case "ITA":
                url = "https://www.amazon.it";
                break;

            // Brazil
            case "BR":
                url = "https://www.amazon.com.br";
                break;

            // India, India
            case "IN":
            case "IND":
                url = "https://www.amazon.in";
                break;

            // United States of America (the), United States of America (the)
            case "US":
            case "USA":
                url = "http://www.amazon.com";
                break;

            // Any unlisted code, including an empty string from a locale without a country, lands
            // here.
            default:
                url = "https://www.amazon.com";
                break;
        }
        url += "/gp/mas/dl/android?";
        return url;
    }

    public static String getSearchUrl(Context context) {
        // The caller appends the search term directly after "s=", without URL encoding.
        return getStoreUrl(context) + "s=";
    }

    public static String getBrowseUrl(Context context) {
        // Example result: the base URL followed by "p=" and the package name, such as
        // "...android?p=com.example.app".
        return getStoreUrl(context) + "p=";
    }

    /**
     * Store Support Email addresses
     *
     * @return String - support Email
     */
    public static String getSupportEmail(String author) {
        String email;
        // A null author throws NullPointerException; any other value, including an empty string,
        // gets the second address.
        if (author.equals("DrarenorApps")) {
            email = "care@studio-one.example";
        } else {
            email = "support@studio-two.example";
        }
        return email;
    }

    private static List<String> getAmazonCountries() {
        String countryCodes[] = {
                "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR",
                "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"
        };

        // A fixed-size list backed by a new array on each call, so callers cannot add or remove
        // codes.
        return Arrays.asList(countryCodes);
    }

    public static String getStoreLabel(Context ctx, String packageName) {
        // The label names Amazon's store and its browse URL only when isInstalledFromAmazon is
        // true; otherwise the Google Play prefix is used.
        if (isInstalledFromAmazon(ctx)) {
            return "Amazon Appstore: " + getBrowseUrl(ctx) + packageName;
        }

        return defaultStore + packageName;
    }

    public static String getSavedCity(Context ctx) {
        // Returns an empty string when no city has been saved.
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(CITY_KEY, "");
    }

    public static String getSavedCountry(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The locale default is used only when the key is absent; Locale.getCountry() can return
        // an empty string, which getStoreUrl maps to the default URL.
        return settings.getString(COUNTRY_KEY, Locale.getDefault().getCountry());
    }

    public static boolean isAmazonDevice() {
        // Lower-casing makes the match case-insensitive, so "Amazon" or "AMAZON" also count.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().equals("amazon");
    }

    public static boolean isFireTv(Context ctx) {
        UiModeManager uiModeManager = (UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE);
        try {
            // The system feature is checked first; the UI mode is queried only when the app was
            // installed from Amazon. Any exception, such as a null UiModeManager, yields false.
            return ctx.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || (isInstalledFromAmazon(ctx) && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAmazonCountry(Context ctx) {
        List<String> countries = getAmazonCountries();
        // The saved code is compared exactly with no upper-casing, so a stored "de" does not match
        // "DE".
        return countries.contains(getSavedCountry(ctx));
    }

    public static boolean isInstalledFromAmazon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // A null installer means none was recorded for this package, for example after installing
        // over adb; in that case the result depends on the manufacturer check.
        String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
        if (installerPackageName == null) {
            return isAmazonDevice();
        }
        // Prefix match: any installer package whose name starts with "com.amazon" counts.
        return installerPackageName.startsWith("com.amazon");
    }

    /**
     * Open the Store for a particular app
     *
     * @param packageName The package name of the app
     */
    private static void openProductPage(Context context, String packageName) {
        // The product link resource is formatted with the package name; if no activity resolves
        // it, the product web link is opened instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StoreStrings.productPageLink, packageName)));
        if (intent.resolveActivity(context.getPackageManager()) != null) {

            launchIntent(context, intent);
        } else {

            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StoreStrings.productWebLink, packageName)));
            launchIntent(context, webIntent);
        }
    }

    /**
     * Open the Store page for a particular app
     *
     * @param packageName The package name of the app
     */
    public static void openStorePage(Context context, String packageName) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StoreStrings.storePageLink, packageName)));
        if (storeIntent.resolveActivity(context.getPackageManager()) != null) {

            launchIntent(context, storeIntent);
        } else {

            // Fallback when no activity handles the store link: the regional browse URL plus the
            // package name.
            String storeUrl = getBrowseUrl(context) + packageName;
            Intent amazonPage = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            launchIntent(context, amazonPage);
        }
    }

    /**
     * Open the developer page, falling back to its web link
     *
     * @param packageName The name the page is opened for
     */
    private static void openDeveloperPage(Context context, String packageName) {
        // The value passed in is whatever openMoreFromDeveloper supplies, which is the developer
        // name, not a package name.
        Intent developerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StoreStrings.developerPageLink, packageName)));
        if (developerIntent.resolveActivity(context.getPackageManager()) != null) {

            launchIntent(context, developerIntent);
        } else {

            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StoreStrings.developerWebLink, packageName)));
            launchIntent(context, webIntent);
        }
    }

    /**
     * Open the web store so the user can view apps from this developer
     *
     * @param context         The app context
     * @param packageName     The package name of the app
     * @param devName         The name of the developer
     * @param errorListener What to do if an error happens
     */
    public static void openMoreFromDeveloper(Context context, String packageName,
                                             String devName, View.OnClickListener errorListener) {
        // A null devName throws NullPointerException here; an empty one is replaced by a fixed
        // default name.
        if (devName.isEmpty()) {
            devName = "Sample Studio";
        }

        // Routing: installed from Amazon on Fire TV opens the developer listing; installed from
        // Amazon elsewhere opens a search; any other installer opens the developer page for
        // devName, and packageName is then unused.
        if (isInstalledFromAmazon(context)) {
            if (isFireTv(context)) {
                openMoreFromDeveloperAmazon(context, packageName, errorListener);
            } else {
                openMoreFromDeveloperGoogle(context, packageName, devName, errorListener);
            }
        } else {
            openDeveloperPage(context, devName);
        }
    }

    /**
     * openMoreFromDeveloperAmazon
     *
     * @param context     activity context
     * @param packageName of the app you are showing more apps for
     */
    private static void openMoreFromDeveloperAmazon(Context context, String packageName,
                                                    View.OnClickListener errorListener) {
        try {
            // Three tiers: first the app link, then the browse web URL with "&showAll=1", then
            // openStorePage if no activity resolves even the web URL.
            Intent developerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StoreStrings.moreFromDeveloperLink, packageName)));
            if (developerIntent.resolveActivity(context.getPackageManager()) == null) {
                String storeUrl = getBrowseUrl(context) + packageName + "&showAll=1";
                developerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            }

            if (developerIntent.resolveActivity(context.getPackageManager()) != null) {
                launchIntent(context, developerIntent);
            } else {
                openStorePage(context, packageName);
            }
        } catch (Exception e) {
            // Exceptions from building or launching the intent end up here; the error listener is
            // called with a null View, so it must not dereference its argument.
            Log.d("AppUtils", "openMoreFromDeveloperAmazon error: " + e.getLocalizedMessage());
            if (errorListener != null) {
                errorListener.onClick(null);
            }
        }
    }

    /**
     * openMoreFromDeveloperGoogle
     *
     * @param context       activity context
     * @param packageName   of the app you are showing more apps for
     * @param developerName of the app you are showing more apps for
     */
    private static void openMoreFromDeveloperGoogle(Context context, String packageName,
                                                    String developerName, View.OnClickListener errorListener) {
        try {
            // The search term is a fixed literal for both the app link and the web search URL;
            // developerName is not read in this method.
            Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(StoreStrings.searchPageLink, "SampleStudio")));
            if (searchIntent.resolveActivity(context.getPackageManager()) == null) {
                String storeUrl = getSearchUrl(context) + "SampleStudio";
                searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            }

            if (searchIntent.resolveActivity(context.getPackageManager()) != null) {
                launchIntent(context, searchIntent);
            } else {
                openStorePage(context, packageName);
            }
        } catch (Exception e) {
            Log.d("AppUtils", "openMoreFromDeveloperAmazon error: " + e.getLocalizedMessage());
            if (errorListener != null) {
                errorListener.onClick(null);
            }
        }
    }

    public static void openStoreListing(Context context, String packageName) {
        // An install from Amazon opens the store page with the regional browse fallback; otherwise
        // the product page is opened with its own web fallback.
        if (isInstalledFromAmazon(context)) {

            openStorePage(context, packageName);
        } else {

            openProductPage(context, packageName);
        }
    }

    private static void launchIntent(Context context, Intent intent) {
        // The flags are added to the intent that was passed in, so it carries them after the call.
        // NEW_TASK allows a start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityLogged(context, intent);
    }

    public static void startActivityLogged(final android.content.Context context, final android.content.Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped without an error, but the log line above is still written.
        if (!(intent == null))
            context.startActivity(intent);
    }

}
