/*
 * Static helpers that build query URLs for an app-catalogue service, create built-in one-item
 * fallback ad lists, and act on clicks on ad items. Both URL builders send city, country,
 * language, store and device type, taken from the saved location, the default locale, the
 * installer and device features. defaultDeveloperName is a static shared by all callers.
 * getDeveloperUrl and getAdItems overwrite it, while buildDeveloperAppsUrl and handleAdClick read
 * it, so the most recent writer wins. handleAdClick chooses its action from the item's type and
 * logs any exception instead of throwing.
 */
package com.eltaria.adnetwork.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.store.StoreLinks;

import com.eltaria.adnetwork.StringIds;
import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.model.AdItem;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdUtils
{
    /**
     * The starting value holds only until getDeveloperUrl or getAdItems overwrites it.
     */
    private static String defaultDeveloperName = "NavWonders";
    private static String apiKey = "";


    /**
     * The saved city, country and developer name are URL-encoded. The apiUrl string must already
     * end with its query separator.
     */
    public static String buildAppsUrl(Context context)
    {
        String apiUrl = context.getString(StringIds.apiUrl);
        String parameters = "city=" + Uri.encode(StoreLinks.getSavedCity(context)) +
                "&country=" + Uri.encode(StoreLinks.getSavedCountry(context)) +
                "&language=" + getLanguageCode() +
                "&store=" + getStore(context) +
                "&deviceType=" + getDeviceType(context) +
                "&key=" + apiKey;
        return apiUrl + parameters;
    }
    /**
     * Sends the same parameters as buildAppsUrl plus devName. devName is taken from the shared
     * static rather than an argument, so callers must set the static first, as getDeveloperUrl
     * does.
     */
    public static String buildDeveloperAppsUrl(Context context)
    {
        String apiUrl = context.getString(StringIds.apiUrl);
        String parameters = "city=" + Uri.encode(StoreLinks.getSavedCity(context)) +
                "&country=" + Uri.encode(StoreLinks.getSavedCountry(context)) +
                "&language=" + getLanguageCode() +
                "&store=" + getStore(context) +
                "&deviceType=" + getDeviceType(context) +
                "&devName=" + Uri.encode(defaultDeveloperName) +
                "&key=" + apiKey;
        return apiUrl + parameters;
    }

    public static String getDeveloperUrl(Context context, String developerName)
    {
        // The write must come before the build, which reads the static.
        defaultDeveloperName = developerName;
        return  buildDeveloperAppsUrl(context);
    }

    /**
     * The store value picks the icon: "amzn" gives the Amazon store icon, anything else the Play
     * icon. The empty link and developer name make handleAdClick fall back to apiKey and
     * defaultDeveloperName.
     */
    private static List<AdItem> createDefaultAds(Context context)
    {
        List<AdItem> ads = new ArrayList<>();
        AdItem ad = new AdItem();

        ad.setTitle(context.getString(StringIds.devAdTitle));
        ad.setLink("");
        ad.setDescription(context.getString(StringIds.devAdDescription));
        ad.setIconUrl(getStore(context).equals("amzn") ? "file:///android_asset/ad_amzn_store_icon.png" : "file:///android_asset/ad_playstore_icon.png");

        ad.setBannerUrl("");
        ad.setBackgroundUrl("file:///android_asset/ad_bkg_misc.png");
        ad.setInterstitialBackgroundUrl("file:///android_asset/misc_interstitial_bkg.jpg");
        ad.setRating("5");
        ad.setCategory("");
        ad.setPrice("");
        ad.setSubtitle("");
        ad.setButtonText(context.getString(StringIds.adButtonText));
        // Type "dev" sends a click to the developer's store page in handleAdClick.
        ad.setType("dev");
        ad.setPackageName("");
        ad.setDeveloperName("");
        ad.setVideoUrl("");
        ad.setTrackingUrl("");
        ad.setCampaignId("");
        ads.add(ad);
        return ads;
    }
    private static String getLanguageCode()
    {
        // For example, a German locale gives "de", while Portuguese or Japanese gives "en", since
        // only four languages are passed through.
        String language = Locale.getDefault().getLanguage().toLowerCase();
        return (language.equals("de") || language.equals("fr") || language.equals("it") || language.equals("es")) ? language : "en";
    }
    private static String getDeviceType(Context context)
    {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        String manufacturer = Build.MANUFACTURER;
        // The TV test comes first, so a Fire TV, made by Amazon, reports "tv" rather than
        // "kindle".
        if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
        {
            return "tv";
        } else if (manufacturer != null && manufacturer.toLowerCase().equals("amazon"))
        {
            return "kindle";
        } else
        {
            return "phone";
        }

    }
    /**
     * Type "iap" makes handleAdClick do nothing beyond the onAdClicked callback.
     */
    private static  List<AdItem> createPremiumAds(Context context)
    {
        List<AdItem> ads = new ArrayList<>();
        AdItem ad = new AdItem();
        ad.setTitle(context.getString(StringIds.premiumAdTitle));
        ad.setLink(apiKey);
        ad.setDescription(context.getString(StringIds.premiumAdDescription));
        ad.setIconUrl("file:///android_asset/eltaria_premium.png");
        ad.setBannerUrl("");
        ad.setBackgroundUrl("file:///android_asset/ad_bkg_misc.png");
        ad.setInterstitialBackgroundUrl("file:///android_asset/misc_interstitial_bkg.jpg");
        ad.setRating("5");
        ad.setCategory("");
        ad.setPrice("");
        ad.setSubtitle("");
        ad.setButtonText(context.getString(StringIds.adButtonText));
        ad.setType("iap");
        ad.setPackageName("");
        ad.setDeveloperName("");
        ad.setVideoUrl("");
        ad.setTrackingUrl("");
        ad.setCampaignId("");
        ads.add(ad);
        return ads;
    }
    /**
     * An Amazon device, or an install by any package starting with com.amazon, gives "amzn". A
     * null installer name falls through to "play".
     */
    public static String getStore(Context context)
    {
        if (StoreLinks.isAmazonDevice())
        {
            return "amzn";
        } else
        {
            String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installerPackageName != null && installerPackageName.startsWith("com.amazon"))
            {
                return "amzn";
            }

        }
        return "play";
    }
    /**
     * Treats the link as a package name. It launches the installed app when the package manager
     * has a launch intent for it, and otherwise opens the store listing.
     */
    private static void openAdItem(AdItem item, Context context)
    {
        String packageName = item.getLink();

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null)
        {

            safeStartActivity(context, intent);
        } else
            {
            StoreLinks.openStoreListing(context, item.getLink());
        }
    }
    /**
     * onAdClicked fires for every type before any action, but onAdOpened only for types other than
     * "dev" and "iap". Links starting with http or market after trimming open in Chrome when it
     * can handle them, else in any viewer. Other links go to openAdItem as package names.
     * FLAG_ACTIVITY_NEW_TASK matters because callers may pass an application context, as
     * AppsAdapter does.
     */
    public static void handleAdClick(Context context, AdItem item, AdListener listener)
    {
        if (listener != null)
            listener.onAdClicked(item.getType());

        // failures while opening the ad are only logged
        try
        {
            if (item.getType().equals("dev"))
            {
                // An empty link falls back to apiKey and an empty developer name to the shared
                // defaultDeveloperName.
                String id = item.getLink().isEmpty() ? apiKey : item.getLink();
                String name = item.getDeveloperName().isEmpty() ? defaultDeveloperName : item.getDeveloperName();

                StoreLinks.openMoreFromDeveloper(context, id, name, null);
            }
            else if (item.getType().equals("iap"))
            {
                // in-app purchase items need no action here
            }
            else
            {
                if (listener != null)
                    listener.onAdOpened();

                String url = item.getLink();

                if (url.trim().startsWith("http") || url.trim().startsWith("market"))
                {
                    Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    chromeIntent.setPackage("com.android.chrome");

                    // resolveActivity returns null when Chrome is absent or cannot handle the URL,
                    // and that case uses the unrestricted intent.
                    if (chromeIntent.resolveActivity(context.getPackageManager()) != null)
                    {
                        safeStartActivity(context, chromeIntent);
                    } else
                    {
                        safeStartActivity(context,  new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else
                {
                    openAdItem(item, context);
                }
            }
        } catch (Exception e)
        {
            Log.d("AdClickAction", "Failed to open ad: "+ e.getMessage());
        }
    }
    /**
     * Stores myAppsDevName in the shared static, then returns a one-item list holding either the
     * premium ad or the developer ad.
     */
    public static List<AdItem> getAdItems(Context context,boolean isPremium, String myAppsDevName)
    {
        defaultDeveloperName = myAppsDevName;
        if (isPremium)
        {
            return createPremiumAds(context);
        }
        return createDefaultAds(context);
    }
    /**
     * Logs a fixed marker through Logger, then starts the activity unless the intent is null.
     * Exceptions from startActivity reach the caller.
     */
    public  static void safeStartActivity(Context context, Intent intent)
    {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
        return;
    }

    context.startActivity(intent);
}
}
