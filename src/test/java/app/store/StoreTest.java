/*
 * Robolectric tests for StoreLinks and StoreIntents. They check that the Amazon host follows the
 * saved country or the default locale. They check which store app or web page opening a listing or
 * developer page starts, depending on the installer, the registered view handlers and the fire_tv
 * feature. They also check the share, email and market intents and the click listener. The helpers
 * save a country to shared preferences, mark the app as installed from Amazon's store and register
 * handlers for a URI scheme. started() reads the data of the next started activity, and the @After
 * method restores the default locale.
 */
package app.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String PKG = "org.example.x";
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private void saveCountry(String country) {
        // commit() writes synchronously, so the next StoreLinks call already sees the country.
        app.getSharedPreferences("ELTARIA_AD_PREF", 0).edit().putString("ELTARIA_USER_COUNTRY", country).commit();
    }

    private void installFromAmazon() {
        // Robolectric records this installer; after it, the tests expect Amazon links instead of
        // Play links.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
    }

    /** Registers an app that views links of the scheme. */
    private void install(String pkg, String scheme) {
        // The filter pairs ACTION_VIEW with CATEGORY_DEFAULT, which an implicit startActivity
        // needs in order to match the scheme.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when nothing was started, so an assertion can expect null.
        return next == null ? null : next.getDataString();
    }

    @Test
    public void storeUrlFollowsTheSavedCountry() {
        String path = "/gp/mas/dl/android?";
        saveCountry("de");
        assertEquals("https://www.amazon.de" + path, StoreLinks.getStoreUrl(app));
        saveCountry("GBR");
        assertEquals("https://www.amazon.co.uk" + path + "p=", StoreLinks.getBrowseUrl(app));
        saveCountry("BR");
        assertEquals("https://www.amazon.com.br" + path, StoreLinks.getStoreUrl(app));
        saveCountry("XX");
        assertEquals("https://www.amazon.com" + path, StoreLinks.getStoreUrl(app));
        // Nothing saved: the device's country.
        app.getSharedPreferences("ELTARIA_AD_PREF", 0).edit().clear().commit();
        // Changes the global default, which restoreLocale puts back after the test.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("https://www.amazon.fr" + path, StoreLinks.getStoreUrl(app));

        // An Amazon install without the store app opens the listing on the country's store site.
        saveCountry("ES");
        installFromAmazon();
        StoreLinks.openStoreListing(app, PKG);
        // The listing URL is the browse URL followed by the package name.
        assertEquals("https://www.amazon.es" + path + "p=" + PKG, started());
    }

    @Test
    public void storeAndDeveloperPagesPreferTheStoreAppsThenTheWeb() {
        StoreLinks.openStoreListing(app, PKG);
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG, started());
        StoreLinks.openMoreFromDeveloper(app, PKG, "SmartWays", null);
        assertEquals("https://play.google.com/store/apps/developer?id=SmartWays", started());
        install("com.android.vending", "market");
        StoreLinks.openStoreListing(app, PKG);
        assertEquals("market://details?id=" + PKG, started());
        StoreLinks.openMoreFromDeveloper(app, PKG, "", null);
        assertEquals("market://search?q=pub:Sample Studio", started());

        // Amazon installs: without a browser the developer search falls back to the app's page.
        saveCountry("IT");
        installFromAmazon();
        StoreLinks.openMoreFromDeveloper(app, PKG, "SmartWays", null);
        assertEquals("https://www.amazon.it/gp/mas/dl/android?p=" + PKG, started());
        // After an app that handles https is registered, the developer search URL is opened, and
        // it uses a fixed search term rather than the name passed in.
        install("org.example.browser", "https");
        StoreLinks.openMoreFromDeveloper(app, PKG, "SmartWays", null);
        assertEquals("https://www.amazon.it/gp/mas/dl/android?s=SampleStudio", started());
        // With the fire_tv feature the search is replaced by the app's listing with showAll=1.
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        StoreLinks.openMoreFromDeveloper(app, PKG, "SmartWays", null);
        assertEquals("https://www.amazon.it/gp/mas/dl/android?p=" + PKG + "&showAll=1", started());
        // Once Amazon's store package handles the amzn scheme, the listing opens an amzn: URI.
        install("com.amazon.venezia", "amzn");
        StoreLinks.openStoreListing(app, PKG);
        assertEquals("amzn://apps/android?p=" + PKG, started());
    }

    @Test
    public void shareEmailAndStoreIntents() {
        StoreIntents intents = new StoreIntents(app);
        Intent share = intents.createShareIntent("Route", "Tram 17 at 10:05");
        assertEquals(Intent.ACTION_SEND + " text/plain Route Tram 17 at 10:05", share.getAction() + " "
                + share.getType() + " " + share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        // The address that getSupportEmail returns goes into EXTRA_EMAIL, and the mailto: data
        // carries no recipient.
        Intent mail = intents.createEmailIntent(StoreLinks.getSupportEmail("DrarenorApps"), "Feedback", "Hello");
        assertEquals(Intent.ACTION_SENDTO + " mailto: Feedback Hello", mail.getAction() + " " + mail.getDataString()
                + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"care@studio-one.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals("https://play.google.com/store/apps/details?id=" + PKG, intents.getMarketIntent(PKG).getDataString());
        saveCountry("JP");
        // Even with no Amazon installer set, getStoreIntent follows the saved country, so "JP"
        // gives amazon.co.jp.
        assertEquals("https://www.amazon.co.jp/gp/mas/dl/android?p=" + PKG, intents.getStoreIntent(PKG).getDataString());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        // This installs the package itself and registers no intent filter, yet getMarketIntent
        // switches to market: afterwards.
        shadowOf(app.getPackageManager()).installPackage(market);
        assertEquals("market://details?id=" + PKG, intents.getMarketIntent(PKG).getDataString());

        // A click starts the intent; when nothing handles it, the failure is swallowed.
        Intent page = intents.createViewIntentFromString("https://example.org/privacy");
        intents.createClickListener(page).onClick(null);
        // With activity checking off, Robolectric records the intent as started even though
        // nothing handles it.
        assertEquals(page, shadowOf(app).getNextStartedActivity());
        // From here an unresolved intent throws ActivityNotFoundException; the listener catches
        // it, so nothing is recorded.
        shadowOf(app).checkActivities(true);
        intents.createClickListener(page).onClick(null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
