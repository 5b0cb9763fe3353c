/*
 * Robolectric tests of AdUtils. They cover the ad-server URLs it builds from saved preferences,
 * the default locale, the installer and device features, the default ad items it lists, and what
 * handleAdClick starts for each item type. Clicks go through click, which takes the next activity
 * started on the shadow application and pairs it with the listener calls recorded in events.
 * install registers fake packages so that intents resolve to them. The default locale is captured
 * when the test instance is built and restored after each test, because the tests change it.
 */
package com.eltaria.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.model.AdItem;
import com.eltaria.adnetwork.util.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    /**
     * This is read before any test changes the default, so restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private final List<String> events = new ArrayList<>();
    private Application app;

    /**
     * Only clicks and opens are recorded, in the order they arrive; the other callbacks are
     * ignored.
     */
    private final AdListener listener = new AdListener() {
        public void onAdClicked(String adType) { events.add("clicked " + adType); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdLoaded() {}
        public void onAdFailed(String errorMessage) {}
        public void onAdShown() {}
        public void onAdClosed() {}
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Clicks the item and returns what it started (or null), with the listener's calls. */
    private String click(AdItem item) {
        // events is shared across calls, so it is emptied first and then holds only this click's
        // listener calls.
        events.clear();
        AdUtils.handleAdClick(app, item, listener);
        Intent next = shadowOf(app).getNextStartedActivity();
        String started = next == null ? null : next.getAction().substring(22) + " " + next.getDataString()
                + (next.getPackage() == null ? "" : " in " + next.getPackage());
        return started + " " + events;
    }

    private static AdItem item(String type, String link) {
        AdItem item = new AdItem();
        item.setType(type);
        item.setLink(link);
        return item;
    }

    /** Registers an activity of the package that takes the filter's intents. */
    private void install(String pkg, IntentFilter filter) {
        // The activity is named pkg + ".Main", which the launch assertion expects as the started
        // component.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void appsUrlsCarryTheSavedPlaceLanguageStoreAndDevice() {
        // commit writes synchronously, so the next URL build already sees these values.
        app.getSharedPreferences("ELTARIA_AD_PREF", 0).edit()
                .putString("ELTARIA_USER_CITY", "Munich").putString("ELTARIA_USER_COUNTRY", "DE").commit();
        Locale.setDefault(Locale.GERMANY);
        String base = "http://127.0.0.1:18089/apps?city=Munich&country=DE&language=de";
        // The query order is city, country, language, store, deviceType and then key, which is
        // empty here. Without an Amazon installer or Amazon features, store is play and deviceType
        // is phone.
        assertEquals(base + "&store=play&deviceType=phone&key=", AdUtils.buildAppsUrl(app));
        // The developer URL is the same query with devName inserted just before key.
        assertEquals(base + "&store=play&deviceType=phone&devName=SmartWays&key=",
                AdUtils.getDeveloperUrl(app, "SmartWays"));
        // Names with spaces, ampersands or accents reach the server whole.
        app.getSharedPreferences("ELTARIA_AD_PREF", 0).edit().putString("ELTARIA_USER_CITY", "Bad Tölz & Co").commit();
        // Parsing the URL back and reading the decoded parameters shows that each value was
        // encoded; an unencoded "&" would split the city.
        Uri url = Uri.parse(AdUtils.getDeveloperUrl(app, "Smart Ways"));
        assertEquals(Arrays.asList("Bad Tölz & Co", "DE", "Smart Ways"), Arrays.asList(url.getQueryParameter("city"),
                url.getQueryParameter("country"), url.getQueryParameter("devName")));

        // Other languages ask in English; without a saved country the locale's country is sent.
        app.getSharedPreferences("ELTARIA_AD_PREF", 0).edit().clear().commit();
        // With nothing saved, city is sent empty and country falls back to BR from the locale.
        // Portuguese is not kept, so language becomes en.
        Locale.setDefault(new Locale("pt", "BR"));
        PackageManager pm = app.getPackageManager();
        // The Amazon store as installer, together with the Fire TV feature, gives store=amzn and
        // deviceType=tv.
        pm.setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        shadowOf(pm).setSystemFeature("amazon.hardware.fire_tv", true);
        assertEquals("http://127.0.0.1:18089/apps?city=&country=BR&language=en&store=amzn&deviceType=tv&key=",
                AdUtils.buildAppsUrl(app));

        pm.setInstallerPackageName(app.getPackageName(), null);
        shadowOf(pm).setSystemFeature("amazon.hardware.fire_tv", false);
        // With no installer and no Fire TV feature, an Amazon manufacturer alone still gives
        // store=amzn, now with deviceType=kindle.
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("http://127.0.0.1:18089/apps?city=&country=BR&language=en&store=amzn&deviceType=kindle&key=",
                AdUtils.buildAppsUrl(app));
    }

    @Test
    public void defaultItemOpensTheDeveloperPageAndPremiumItemOpensNothing() {
        // false gives the non-premium list, whose single item links to the developer page and uses
        // a bundled asset icon.
        List<AdItem> items = AdUtils.getAdItems(app, false, "SmartWays");
        assertEquals(1, items.size());
        AdItem dev = items.get(0);
        assertEquals(Arrays.asList("dev", "More apps from this developer", "file:///android_asset/ad_playstore_icon.png"),
                Arrays.asList(dev.getType(), dev.getTitle(), dev.getIconUrl()));
        // The dev item reports the click but never reports opened, unlike the web and app items
        // below.
        assertEquals("VIEW https://play.google.com/store/apps/developer?id=SmartWays [clicked dev]",
                click(dev));

        items = AdUtils.getAdItems(app, true, "SmartWays");
        assertEquals(1, items.size());
        AdItem premium = items.get(0);
        assertEquals(Arrays.asList("iap", "Go premium"), Arrays.asList(premium.getType(), premium.getTitle()));
        // The premium item starts no activity; the only effect is the clicked iap report to the
        // listener.
        assertEquals("null [clicked iap]", click(premium));
    }

    @Test
    public void linksOpenInChromeOrAnyViewerAndPackagesLaunchOrOpenTheirListing() {
        String blog = "http://127.0.0.1:18089/blog";
        // With no Chrome package installed, the web link goes to any VIEW handler, so the intent
        // names no package.
        assertEquals("VIEW " + blog + " [clicked web, opened]", click(item("web", blog)));
        assertEquals("VIEW market://details?id=org.example.x [clicked app, opened]",
                click(item("app", "market://details?id=org.example.x")));
        // A bare package name is turned into its Play Store details page.
        assertEquals("VIEW https://play.google.com/store/apps/details?id=org.example.x"
                + " [clicked app, opened]", click(item("app", "org.example.x")));

        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        // Once a Chrome package handles http VIEW intents, web links are pinned to that package.
        install("com.android.chrome", view);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("org.example.x", launcher);
        assertEquals("VIEW " + blog + " in com.android.chrome [clicked web, opened]",
                click(item("web", blog)));
        // With the target package installed and launchable, an app click starts its launcher
        // activity instead of a store page. A null listener is accepted here.
        AdUtils.handleAdClick(app, item("app", "org.example.x"), null);
        assertEquals(new ComponentName("org.example.x", "org.example.x.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());

        // A failure while opening is only logged, after the click was reported.
        assertEquals("null [clicked app, opened]", click(item("app", null)));
    }
}
