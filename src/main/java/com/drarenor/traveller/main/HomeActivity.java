/*
 * Runs the main map screen. It finds a location from device updates, map-center moves or an IP
 * lookup, fetches nearby stations and departures over HTTP, and shows them as map markers and a
 * list. Camera moves set the map center, reverse-geocode it and, once the center is far enough
 * from the last queried point, call refreshStations; that cancels tagged station requests before
 * fetchNearbyStations sends a new one. While the activity is between onPostResume and onStop, a
 * handler re-runs refreshRunnable every minute. One of two billing helpers is picked in onCreate,
 * and the static isPurchased flag plus isPremiumUser decide whether setupFreeVersion loads banner,
 * house and interstitial ads. onCreate has to run first, because it builds the request queue,
 * handler, billing helper and views that the later callbacks rely on.
 */
package com.drarenor.traveller.main;

import analytics.client.core.EventTracker;
import app.billing.AmazonBillingHelper;
import app.billing.BillingCallback;
import app.billing.BillingUtils;
import app.billing.PlayBillingHelper;
import app.billing.PurchasedItem;
import app.billing.SkuDetail;
import com.csvreader.CsvReader;
import app.ui.common.about.AboutDialog;
import app.ui.common.rating.RatingDialog;
import geocoding.ReverseGeocodeTask;
import org.json.JSONException;
import org.json.JSONObject;
import com.eltaria.adnetwork.HouseAdManager;
import com.eltaria.adnetwork.listener.HouseAdListener;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drarenor.traveller.main.departures.StationListAdapter;
import com.drarenor.traveller.main.departures.StationResponseListener;
import com.drarenor.traveller.main.departures.timetable.TimetableUtils;
import com.drarenor.traveller.main.departures.timetable.model.ScheduleResponse;
import com.drarenor.traveller.main.transit.StationInfo;
import com.drarenor.traveller.main.transit.TransitMapInfo;
import com.drarenor.traveller.main.saved.PlaceType;
import com.drarenor.traveller.main.saved.SavedItem;
import com.drarenor.traveller.main.saved.SavedObjectList;
import com.drarenor.traveller.main.saved.SavedPlace;
import com.drarenor.traveller.main.places.Place;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.single.DisplayListener;
import com.github.florent37.singledateandtimepicker.dialog.single.OnDateSelectedListener;
import com.github.florent37.singledateandtimepicker.dialog.single.SingleDateAndTimePickerDialog;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener,
        MaxAdViewAdListener, MaxAdListener, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdViewEventListener, AppLovinAdClickListener {
    /**
     * Install time in epoch milliseconds, read from PackageManager in onCreate. setupFreeVersion
     * compares it with the clock to decide whether the banner container is shown.
     */
    private static long firstInstallTime;
    /**
     * Holds the result of BillingUtils.isInstalledFromAmazon. Every billing call branches on it:
     * billingClient when true, legacyBilling when false. onCreate creates only the helper that
     * matches.
     */
    private static boolean isBillingV2;
    /**
     * Static purchase flag. onPurchasesUpdated, onPremiumPurchased and setupFreeVersion write it;
     * showInterstitialIfReady, getPurchaseClickListener and showAboutDialog read it. Because it is
     * static, it outlives one activity instance.
     */
    private static boolean isPurchased;
    /**
     * Picked in onCreate from the device 24-hour setting. "HH:mm" renders 14:05 as "14:05" and
     * "hh:mm a" as "02:05 PM". It is read through getTimeFormat.
     */
    private static SimpleDateFormat timeFormat;

    /**
     * Status line under the map. Several dialogs overwrite its text only while it is VISIBLE;
     * showStations hides it when stations arrive and clearStations shows it with the no-results
     * text.
     */
    public static TextView dataMessageText;
    /**
     * Saved places and history. Each handler that needs the store loads it with
     * AppStorage.loadSavedObjects when it is still null, so it stays null until the first such
     * handler runs.
     */
    public static SavedObjectList dataStore;
    /**
     * loadTransitMapFiles replaces both collections rather than clearing them. downloadedMaps gets
     * only entries whose file already exists on disk; countryMaps gets every accepted CSV row.
     */
    public static ArrayList<TransitMapInfo> downloadedMaps = new ArrayList<>();
    /**
     * Keyed by the raw CSV country column. LinkedListMultimap keeps insertion order, so the maps
     * for one country stay in CSV row order.
     */
    public static Multimap<String, TransitMapInfo> countryMaps = LinkedListMultimap.create();

    private String logTag = "HOME ACTIVITY";
    // Refreshes the departure times of the shown stations every minute
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // With no stations yet, the work is skipped, but the run still reschedules itself
            // below. The chain therefore keeps ticking until stopRefreshing removes it.
            if (HomeActivity.this.currentStations != null && HomeActivity.this.currentStations.size() > 0) {
                HomeActivity.this.progressBar.setVisibility(View.VISIBLE);
                Date now = new Date();
                ArrayList<StationInfo> stations = HomeActivity.this.currentStations;
                // The same list object goes to TimetableUtils.pruneStations with the current time
                // and then to the adapter, so the list shows whatever pruneStations leaves in it.
                TimetableUtils.pruneStations(stations, now);
                HomeActivity.this.stationAdapter.updateStations(stations);
                HomeActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }

            // Each run posts itself again 60000 ms later. startRefreshing removes any pending copy
            // before posting, which keeps it to one chain.
            HomeActivity.this.refreshHandler.postDelayed(HomeActivity.this.refreshRunnable, DateUtils.MINUTE_IN_MILLIS);
        }
    };
    ListView navList;
    LinearLayout bannerFocusView;
    SupportMapFragment mapFragment;
    RelativeLayout drawerPane;
    TextView locationTextView;
    SingleDateAndTimePickerDialog dateTimePicker;
    PlayBillingHelper legacyBilling;
    AmazonBillingHelper billingClient;
    private DrawerLayout drawerLayout;
    SkuDetail skuDetails;
    List<PurchasedItem> purchaseHistory;
    Gson gson;
    /**
     * Empty until the drawer first opens. onDrawerOpened fills it only while its size is 0, and
     * onPurchasesUpdated resets it to empty, so the next opening rebuilds it against the current
     * premium state.
     */
    ArrayList<DrawerItem> menuItems = new ArrayList<>();
    private Context context;
    /**
     * The two address lines joined by the line separator, built in reverseGeocode. Route planning
     * uses it as the start label, and the set-place dialog uses it as the prefilled text.
     */
    protected String currentAddress;
    protected String addressLine1;
    protected String addressLine2;
    /**
     * Session count from AppStorage. showInterstitialIfReady offers an interstitial only from ten
     * sessions on.
     */
    private int launchCount;
    private String noResultsText;
    private String versionName;
    private String skuId;
    private GoogleMap googleMap;
    /**
     * Coordinates from the launch intent. While pendingCenter is set, the first qualifying camera
     * change moves the camera here instead of fetching stations.
     */
    private LatLng startLatLng;
    /**
     * Current map center, updated on every camera change. It biases place autocomplete, serves as
     * the route start when no device location is usable, and is the center for zoomToBounds.
     */
    private LatLng centerLatLng;
    /**
     * The reverse-geocoded map center, used as the destination when the directions button is
     * tapped.
     */
    private SavedPlace currentPlace;
    /**
     * The place picked in the set-home or set-work dialog. It is preset to the map center, so Done
     * without picking a suggestion still has a place to save.
     */
    private SavedPlace selectedPlace;
    /**
     * Last non-null location from onLocationChanged. Route planning uses it as the start, and
     * reverseGeocode compares it with currentLocation to show or hide the directions button.
     */
    private Location lastLocation;
    /**
     * The point of the last station query, or the map center once a move qualified. New centers
     * are measured against it for the 250 m threshold.
     */
    private Location currentLocation;
    private ArrayList<StationInfo> currentStations;
    /**
     * Departure time chosen in the picker. Null means leave now; the request URL and the station
     * builder then use the current time.
     */
    private Date selectedDate;
    /**
     * Fixed tilt and zoom shared by moveCameraTo, setupMap and the search dialog's camera move.
     */
    private int mapTilt = 0;
    private int mapZoom = 16;
    /**
     * One-shot flag. The next non-empty station result zooms the map to fit and then clears it;
     * onCreate and onResume set it again.
     */
    private boolean shouldCenterOnLocation;
    /**
     * Stops network error dialogs from stacking. It is set just before showNetworkErrorDialog, and
     * every path that closes that dialog or the location-not-found dialog resets it.
     */
    private boolean isErrorShown = false;
    /**
     * Set when the user closes the location-disabled prompt, so the prompt stays hidden until
     * onStop resets the flag.
     */
    private boolean isLocationPromptShown = false;
    /**
     * True until any activity result arrives. setupFreeVersion loads house and banner ads only
     * while it is true.
     */
    private boolean isFirstRun = true;
    /**
     * Set when the launch intent carries coordinates. The camera listener clears it after one jump
     * to startLatLng.
     */
    private boolean pendingCenter = false;
    private SmoothProgressBar progressBar;
    private ImageView goProButton;
    private ImageView directionsButton;
    private ListView stationsList;
    private StationListAdapter stationAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private UiSettings uiSettings;
    private Handler refreshHandler;
    /**
     * Screen density in dots per inch, read in onCreate. createMarkerIcon uses it to size the
     * station marker.
     */
    private int screenDensityDpi;
    private RelativeLayout bannerAdContainer;
    private AppLovinAdView appLovinAdView;
    private MaxAdView bannerAd;
    /**
     * Tracks whether the date-time picker is showing. It blocks a second display and lets
     * onBackPressed close the picker.
     */
    private boolean isTimePickerOpen = false;
    /**
     * True until the first interstitial load. Only that first load goes through the Amazon bid
     * request.
     */
    private boolean canLoadInterstitial = true;
    private MaxInterstitialAd interstitialAd;
    private RequestQueue requestQueue;
    private boolean sdkInitialized;

    /**
     * Does nothing until onMapReady has stored the map. The camera keeps the fixed zoom and tilt.
     */
    private void moveCameraTo(LatLng latLng) {
        CameraPosition.Builder position = new CameraPosition.Builder().target(latLng).zoom(this.mapZoom).tilt(this.mapTilt);
        CameraPosition cameraPosition = position.build();
        if (this.googleMap != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    /**
     * Buys the premium product directly, without the premium dialog, and only when
     * setupFreeVersion has cached product details. With skuDetails null the call only logs the
     * event.
     */
    private void startInAppPurchase() {
        EventTracker.getInstance().logEvent("IAP_Started");
        if (this.skuDetails != null) {
            if (isBillingV2) {
                this.billingClient.purchase(this.skuId);
            } else {
                this.legacyBilling.purchaseProduct(this, this.skuId, "inapp");
            }
        }
    }

    /**
     * Collects start and destination for the route planner. With location enabled and a known
     * device location, that location is the start under the "your location" label. Otherwise the
     * map center is the start, named by the geocoded address. Without network it shows the
     * internet prompt instead.
     */
    private void startRoutePlanning(SavedPlace destination) {
        Analytics.trackStartRoutePlanner();
        if (isNetworkAvailable()) {
            boolean locationEnabled = AppStorage.isLocationEnabled(context);
            String startName;
            String startAddress;
            String startLat;
            String startLng;
            String destinationName = "";
            String destinationAddress = "";
            String destinationLat = "";
            String destinationLng = "";
            String destinationPlaceId = "";
            Boolean myLocationAvailable;
            if (locationEnabled && lastLocation != null) {
                startName = getString(R.string.your_location);
                startAddress = currentAddress;
                // Coordinates travel as strings built by concatenation; a latitude of 48.2 becomes
                // "48.2". Destination fields stay empty strings when nothing is known.
                startLat = "" + lastLocation.getLatitude();
                startLng = "" + lastLocation.getLongitude();
                // In this branch the destination is used only when SavedPlace.isComplete accepts
                // it. The branch below accepts any non-null destination.
                if (SavedPlace.isComplete(destination)) {
                    destinationName = destination.getName();
                    destinationAddress = destination.getAddress();
                    if (destination.getGeoCoordinate() != null) {
                        destinationLat = "" + destination.getGeoCoordinate().latitude;
                        destinationLng = "" + destination.getGeoCoordinate().longitude;
                    }
                    if (destination.getPlaceId() != null) {
                        destinationPlaceId = destination.getPlaceId();
                    }
                }
                myLocationAvailable = Boolean.TRUE;
            } else {
                // The map center stands in as the start, and the geocoded address serves as both
                // its name and its address.
                startName = currentAddress;
                startLat = "" + centerLatLng.latitude;
                startLng = "" + centerLatLng.longitude;
                if (destination != null) {
                    destinationName = destination.getName();
                    destinationAddress = destination.getAddress();
                    if (destination.getGeoCoordinate() != null) {
                        destinationLat = "" + destination.getGeoCoordinate().latitude;
                        destinationLng = "" + destination.getGeoCoordinate().longitude;
                    }
                    if (destination.getPlaceId() != null) {
                        destinationPlaceId = destination.getPlaceId();
                    }
                }
                myLocationAvailable = Boolean.FALSE;
                startAddress = startName;
            }
            // The start place id is always passed as an empty string.
            openRoutePlanner(startName, startAddress, startLat, startLng, "", destinationName, destinationAddress,
                    destinationLat, destinationLng, destinationPlaceId, myLocationAvailable);
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Packs every value under a fixed key and starts RoutePlannerActivity with request code 1409.
     * onActivityResult matches that code to show the rating prompt and possibly an interstitial.
     */
    private void openRoutePlanner(String startPlaceName, String startPlaceAddress, String startPlaceLat,
            String startPlaceLng, String startPlaceId, String destinationPlaceName, String destinationAddress,
            String destinationPlaceLat, String destinationPlaceLng, String destinationPlaceId,
            Boolean isMyLocationAvailable) {
        Bundle bundle = new Bundle();
        bundle.putString("startPlaceName", startPlaceName);
        bundle.putString("startPlaceAddress", startPlaceAddress);
        bundle.putString("startPlaceLat", startPlaceLat);
        bundle.putString("startPlaceLng", startPlaceLng);
        bundle.putString("startPlaceId", startPlaceId);
        bundle.putString("destinationPlaceName", destinationPlaceName);
        bundle.putString("destinationAddress", destinationAddress);
        bundle.putString("destinationPlaceLat", destinationPlaceLat);
        bundle.putString("destinationPlaceLng", destinationPlaceLng);
        bundle.putString("destinationPlaceId", destinationPlaceId);
        bundle.putBoolean("isMyLocationAvailable", isMyLocationAvailable);
        Intent intent = new Intent(this, RoutePlannerActivity.class);
        intent.putExtras(bundle);
        startActivityForResultWithLog(this, intent, 1409);
    }

    /**
     * Lets the user store a home or work address. It needs network, and the autocomplete adapter
     * is biased toward the current map center and shares the request queue. A null placeType or
     * any value other than HOME is treated as work.
     */
    private void showSetPlaceDialog(PlaceType placeType) {
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
            return;
        }
        Analytics.trackSetHomeStarted(placeType);
        View view = View.inflate(context, R.layout.set_home_dialog, null);
        TextView dialogName = (TextView) view.findViewById(R.id.dialogName);
        String label;
        if (placeType == PlaceType.HOME) {
            dialogName.setText(getString(R.string.set_home_address));
            label = getString(R.string.home);
        } else {
            dialogName.setText(getString(R.string.set_work_address));
            label = getString(R.string.work);
        }
        AutoCompleteTextView placeInput = (AutoCompleteTextView) view.findViewById(R.id.homeLocationTextView);
        // Suggestions start after four typed characters.
        placeInput.setThreshold(4);
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(context, R.layout.custom_autocomplete_item,
                centerLatLng, requestQueue);
        placeInput.setAdapter(adapter);
        // Presets the choice to the current geocoded center, so Done without choosing a suggestion
        // saves the map center under the chosen label.
        selectedPlace = SavedPlace.createSavedPlace(addressLine1, addressLine2, "", centerLatLng);
        placeInput.setText(currentAddress);
        placeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ((InputMethodManager) HomeActivity.this.context.getSystemService("input_method"))
                        .hideSoftInputFromWindow(itemView.getApplicationWindowToken(), 0);
                placeInput.setSelection(0);
                // A null item leaves the earlier selectedPlace unchanged.
                Place item = adapter.getItem(position);
                if (item != null) {
                    HomeActivity.this.selectedPlace = SavedPlace.createSavedPlace(item.getDisplayTitle(),
                            item.getFormattedVicinity(), null, item.getLatLng());
                }
            }
        });
        ((ImageView) view.findViewById(R.id.clearButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                placeInput.setText("");
            }
        });
        ImageView closeButton = (ImageView) view.findViewById(R.id.closeButton);
        Button doneButton = (Button) view.findViewById(R.id.doneButton);
        doneButton.setBackgroundResource(R.drawable.blue_button_background);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Saves only when SavedPlace.isComplete accepts the selection; otherwise the
                // dialog just closes. Home goes through addFirstItem and work through
                // addSecondItem, both with true, and then the whole store is persisted with
                // AppStorage.saveSavedObjects.
                if (SavedPlace.isComplete(HomeActivity.this.selectedPlace)) {
                    HomeActivity.this.selectedPlace.setAlias(label);
                    HomeActivity.this.selectedPlace.setPlaceType(placeType);
                    if (placeType == PlaceType.HOME) {
                        HomeActivity.dataStore.addFirstItem(SavedItem.ofPlace(HomeActivity.this.selectedPlace), true);
                    } else {
                        HomeActivity.dataStore.addSecondItem(SavedItem.ofPlace(HomeActivity.this.selectedPlace), true);
                    }
                    AppStorage.saveSavedObjects(HomeActivity.this.context, HomeActivity.dataStore);
                    Analytics.trackSetHomeCompleted(placeType);
                }
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dialog.cancel();
            }
        });
        // Anchors the dialog at the top-left with zero x and y offsets.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.TOP | Gravity.LEFT;
        attributes.x = 0;
        attributes.y = 0;
        dialog.getWindow().setAttributes(attributes);
        // Shows nothing when the activity is finishing. Most dialogs in this class use the same
        // guard.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        // Closes any dropdown that the prefilled text may have opened.
        placeInput.dismissDropDown();
    }

    /**
     * Rebuilds the static map lists before the list screen starts, so that screen sees files that
     * exist on disk now.
     */
    private void openTransitMaps() {
        loadTransitMapFiles();
        startActivityWithLog(this, new Intent(this, TransitMapListActivity.class));
    }

    /**
     * Loads a house ad and toggles bannerFocusView with the outcome: visible on load, gone on
     * failure. A click whose action is "iap" starts the direct premium purchase. The listener is
     * attached after load is called.
     */
    private void loadHouseAd() {
        HouseAdManager houseAdManager = new HouseAdManager(this);
        houseAdManager.load(true, true);
        houseAdManager.setListener(new HouseAdListener() {
            @Override
            public void onAdFailed(String message) {
                HomeActivity.this.bannerFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(String action) {
                if (action.equals("iap")) {
                    HomeActivity.this.startInAppPurchase();
                }
            }

            @Override
            public void onAdLoaded() {
                HomeActivity.this.bannerFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdImpression() {}

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Builds the picker once, on the first tap of the time row. It defaults to now and steps in
     * 5-minute increments.
     */
    private void setupDateTimePicker(TextView timeText, TextView dateText, View separator) {
        Date now = new Date();
        SingleDateAndTimePickerDialog picker = new SingleDateAndTimePickerDialog(this);
        picker.setMainColor(ContextCompat.getColor(this, R.color.time_picker_main_color));
        picker.setOkText(getString(R.string.ok));
        picker.setNowText(getString(R.string.leave_now));
        picker.setDefaultDate(now);
        picker.setMinutesStep(5);
        picker.setDisplayListener(new DisplayListener() {
            @Override
            public void onDisplayed(SingleDateAndTimePicker dateAndTimePicker) {}
        });
        picker.setTitle(getString(R.string.time_picker_leave));
        picker.setListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Clears the open flag on any selection.
                HomeActivity.this.isTimePickerOpen = false;
                // A date sets selectedDate and shows the time (with timeFormat) and the date ("dd
                // MMM yyyy"). A null date returns to leave-now and hides the date line and
                // separator. In both cases stations are fetched again at currentLocation with the
                // new time.
                if (date != null) {
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    HomeActivity.this.selectedDate = date;
                    timeText.setText(HomeActivity.getTimeFormat().format(HomeActivity.this.selectedDate));
                    dateText.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);
                    dateText.setText(format.format(HomeActivity.this.selectedDate));
                    HomeActivity.this.refreshStations(HomeActivity.this.currentLocation);
                } else {
                    timeText.setText(R.string.leave_now);
                    dateText.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                    HomeActivity.this.selectedDate = null;
                    HomeActivity.this.refreshStations(HomeActivity.this.currentLocation);
                }
            }
        });
        dateTimePicker = picker;
    }

    /**
     * Reads the bundled transit map catalogue into the static collections, marks each entry as
     * downloaded when its file exists, and returns countryMaps.
     */
    private final Multimap<String, TransitMapInfo> loadTransitMapFiles() {
        countryMaps = LinkedListMultimap.create();
        downloadedMaps = new ArrayList<>();
        try {
            // readHeaders must run before the loop so that get("map_url") and the other columns
            // resolve by name.
            CsvReader reader = new CsvReader(new InputStreamReader(getAssets().open("TransitMapData.csv")));
            reader.readHeaders();
            // Filter example: an https map_url with file_source "online" and file_type "pdf" is
            // dropped, while the same row with any other source is kept. An empty or non-http(s)
            // map_url always drops the row.
            while (reader.readRecord()) {
                // Only web maps, and no online SVG or PDF files
                if (!reader.get("map_url").isEmpty() && URLUtil.isValidUrl(reader.get("map_url"))
                        && ((URLUtil.isHttpUrl(reader.get("map_url")) || URLUtil.isHttpsUrl(reader.get("map_url")))
                        && (!reader.get("file_source").equals("online")
                        || !reader.get("file_type").equals("svg") && !reader.get("file_type").equals("pdf")))) {
                    // The local copy lives under the app's external files directory by file_name.
                    // Its existence marks the map as downloaded.
                    File file = new File(getExternalFilesDir(""), reader.get("file_name"));
                    // A region-only Locale turns the country column into a display name for the
                    // entry. The multimap key stays the raw column value.
                    TransitMapInfo mapInfo = TransitMapInfo.createTransitMapInfo(new Locale("",
                            reader.get("country")).getDisplayCountry(), reader.get("file_name"),
                            reader.get("file_source"), reader.get("file_type"), reader.get("display_name"),
                            reader.get("agency"), reader.get("map_url"), reader.get("agency_url"), file.isFile());
                    AppStorage.log("TransitNetworkMap", mapInfo.toString());
                    countryMaps.put(reader.get("country"), mapInfo);
                    if (file.isFile()) {
                        downloadedMaps.add(mapInfo);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            // On an IOException, the rows collected so far stay in both static collections and are
            // returned.
            e.printStackTrace();
        }
        return countryMaps;
    }

    /**
     * Requests a 320×50 bid from the Amazon ad SDK, then loads the MAX banner on success or
     * failure alike. The bid response or the error is passed as a local extra under a fixed key.
     */
    private void loadAmazonBanner() {
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(new DTBAdSize(320, 50, getString(R.string.amzn_banner_slot_uuid)));
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError error) {
                Log.e("AdError", "Oops banner ad load has failed: " + error.getMessage());
                HomeActivity.this.bannerAd.setLocalExtraParameter("amazon_ad_error", error);
                HomeActivity.this.bannerAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                HomeActivity.this.bannerAd.setLocalExtraParameter("amazon_ad_response", response);
                HomeActivity.this.bannerAd.loadAd();
            }
        });
    }

    /**
     * Banner loading always goes through the Amazon bid first.
     */
    private void loadBannerAd() {
        loadAmazonBanner();
    }

    /**
     * Removes any pending tick before posting a new one a minute ahead, so repeated onPostResume
     * calls never start a second chain.
     */
    private void startRefreshing() {
        stopRefreshing();
        Handler handler = refreshHandler;
        if (handler != null) {
            Runnable runnable = refreshRunnable;
            if (runnable != null) {
                handler.postDelayed(runnable, DateUtils.MINUTE_IN_MILLIS);
            }
        }
    }

    /**
     * The position indexes menuItems, which lacks the first enum entry for premium users.
     * Selection must therefore go through the list, not the enum order. Every choice closes the
     * drawer afterward.
     */
    private void onDrawerItemSelected(int position) {
        DrawerItem item = menuItems.get(position);
        navList.setItemChecked(position, true);
        if (item == DrawerItem.MENU_ABOUT) {
            showAbout();
        } else if (item == DrawerItem.MENU_DIRECTIONS) {
            if (dataStore == null) {
                dataStore = AppStorage.loadSavedObjects(context, gson);
            }
            startRoutePlanning(null);
        } else if (item == DrawerItem.MENU_CLEAR_HISTORY) {
            clearHistory();
        } else if (item == DrawerItem.MENU_GO_PREMIUM) {
            startPurchase();
        } else if (item == DrawerItem.MENU_TRANSIT_MAPS) {
            openTransitMaps();
        }
        drawerLayout.closeDrawer(drawerPane);
    }

    /**
     * Runs for each located point passed to onLocationReady. It sets the normal map type (1),
     * enables only scroll and zoom gestures plus the my-location button, moves that button,
     * centers the camera on the point and reverse-geocodes it.
     */
    private void setupMap(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(mapZoom).tilt(mapTilt).build();
        googleMap.setMapType(1);
        uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        View mapView = mapFragment.getView();
        // Moves the my-location button to the bottom left, above the Google watermark
        if (mapView != null && mapView.findViewWithTag("GoogleMapMyLocationButton") != null
                && mapView.findViewWithTag("GoogleWatermark") != null) {
            // addRule with 0 removes a rule. The right, end and top alignments are dropped, and
            // left plus bottom alignment are added. The view tags are looked up inside the map
            // fragment's view and the step is skipped when either is missing.
            View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
            View watermark = mapView.findViewWithTag("GoogleWatermark");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_END, 0);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The margins follow the watermark. For a watermark at left 16 px and 24 px tall, the
            // button gets a 16 px left margin and a 40 px bottom margin.
            layoutParams.setMargins(watermark.getLeft(), 0, 0, watermark.getHeight() + watermark.getLeft());
        }
        // The camera move fires the camera-change listener from onMapReady, which may go on to
        // fetch stations for this point.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        reverseGeocode(latLng);
    }

    /**
     * Replaces the static store with what AppStorage.buildAndSaveSavedObjects returns, then shows
     * a confirmation that closes on OK or on a touch outside.
     */
    private void clearHistory() {
        dataStore = AppStorage.buildAndSaveSavedObjects(context, dataStore);
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getString(R.string.clear_history));
        dialog.setContentText(getString(R.string.history_cleared));
        dialog.setConfirmText(getString(R.string.ok));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog clickedDialog) {
                clickedDialog.dismissWithAnimation();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private void showInterstitialIfReady() {
        // Shows at most one interstitial per day. With the last display stored at time T, a call
        // at T+23 h is skipped, and one at T+25 h stores the new time and then shows the ad. It
        // also needs ten or more sessions, no purchase and a loaded ad.
        if (launchCount >= 10 && !isPurchased && interstitialAd.isReady()
                && AppStorage.getAdDisplayTime(this) + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis()) {
            AppStorage.saveAdDisplayTime(this);
            interstitialAd.showAd();
        }
    }

    /**
     * Starts an IP-based location lookup, then shows a warning that closes itself after timeout ms
     * (refreshStations passes 5000). The dismiss listener cancels the pending auto-close and
     * resets isErrorShown however the dialog closes.
     */
    private void showLocationNotFoundDialog(long timeout) {
        fetchNetworkLocation();
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getString(R.string.location_not_found));
        dialog.setContentText(getString(R.string.location_not_found_message));
        dialog.setCancelText(getString(R.string.close));
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog clickedDialog) {
                clickedDialog.dismissWithAnimation();
                HomeActivity.this.isErrorShown = false;
            }
        });
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        Handler handler = new Handler();
        Runnable autoDismiss = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismissWithAnimation();
                    HomeActivity.this.isErrorShown = false;
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                HomeActivity.this.isErrorShown = false;
                handler.removeCallbacks(autoDismiss);
            }
        });
        handler.postDelayed(autoDismiss, timeout);
    }

    /**
     * Uses the same auto-closing pattern as the location dialog. Confirm and auto-close also hide
     * the progress bar and, when the status line is visible, replace its text with the network
     * message.
     */
    private void showNetworkErrorDialog(long timeout) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        dialog.setTitleText(context.getResources().getString(R.string.slow_or_no_network));
        dialog.setCustomImage(R.drawable.slow_internet_snail);
        dialog.setContentText(context.getResources().getString(R.string.network_problem_message));
        dialog.setConfirmText(context.getResources().getString(R.string.ok));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog clickedDialog) {
                clickedDialog.dismissWithAnimation();
                HomeActivity.this.isErrorShown = false;
                HomeActivity.this.progressBar.setVisibility(View.INVISIBLE);
                if (HomeActivity.dataMessageText.getVisibility() == View.VISIBLE) {
                    HomeActivity.dataMessageText.setText(R.string.network_problem_message);
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        Handler handler = new Handler();
        Runnable autoDismiss = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismissWithAnimation();
                    HomeActivity.this.isErrorShown = false;
                    HomeActivity.this.progressBar.setVisibility(View.INVISIBLE);
                    if (HomeActivity.dataMessageText.getVisibility() == View.VISIBLE) {
                        HomeActivity.dataMessageText.setText(R.string.network_problem_message);
                    }
                }
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                HomeActivity.this.isErrorShown = false;
                handler.removeCallbacks(autoDismiss);
            }
        });
        handler.postDelayed(autoDismiss, timeout);
    }

    /**
     * A place search anchored at the top of the screen. Suggestions start at four characters and
     * are biased toward the map center.
     */
    private void showSearchDialog() {
        View view = View.inflate(context, R.layout.search_dialog, null);
        AutoCompleteTextView searchKey = (AutoCompleteTextView) view.findViewById(R.id.searchKey);
        searchKey.setThreshold(4);
        searchKey.setAdapter(new PlaceAutocompleteAdapter(context, R.layout.custom_autocomplete_item, centerLatLng,
                requestQueue));
        ImageView clearButton = (ImageView) view.findViewById(R.id.clearButton);
        clearButton.setVisibility(View.VISIBLE);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP;
        window.setAttributes(attributes);
        searchKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                    ((InputMethodManager) HomeActivity.this.getSystemService("input_method"))
                            .hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
                } catch (Exception ignored) {}
                // Picking a suggestion moves the camera to it. That fires the camera-change
                // listener and, past the 250 m threshold, a station refresh for the new center.
                // The place is then added to the store after home and work.
                Place item = (Place) parent.getAdapter().getItem(position);
                CameraPosition cameraPosition = new CameraPosition(item.getLatLng(), HomeActivity.this.mapZoom,
                        HomeActivity.this.mapTilt, 0.0F);
                HomeActivity.this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                dialog.cancel();
                if (HomeActivity.dataStore == null) {
                    HomeActivity.dataStore = AppStorage.loadSavedObjects(HomeActivity.this.context, HomeActivity.this.gson);
                }
                HomeActivity.dataStore.addAfterHomeAndWork(SavedItem.ofPlace(SavedPlace.createSavedPlace(item.getDisplayTitle(),
                        item.getFormattedVicinity(), "", item.getLatLng())));
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The clear button doubles as close when the field is already empty.
                if (searchKey.getText().toString().equals("")) {
                    dialog.cancel();
                } else {
                    searchKey.setText("");
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            dialog.show();
            // After the dialog shows, focus moves to the field and the soft keyboard is forced
            // open; failures there are ignored.
            try {
                searchKey.requestFocus();
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } catch (Exception ignored) {}
        }
    }

    /**
     * When product details are cached, this shows the helper's premium dialog. When they are not,
     * it falls back to a direct purchase by skuId.
     */
    private void startPurchase() {
        EventTracker.getInstance().logEvent("IAP_Started");
        if (isBillingV2) {
            SkuDetail sku = skuDetails;
            if (sku != null) {
                billingClient.showPremiumDialog(this, sku);
            } else {
                billingClient.purchase(skuId);
            }
        } else {
            SkuDetail sku = skuDetails;
            if (sku != null) {
                legacyBilling.showPremiumDialog(this, sku);
            } else {
                legacyBilling.purchaseProduct(this, skuId, "inapp");
            }
        }
    }

    /**
     * Safe to call before onCreate or twice; the null checks make it a no-op then.
     */
    private void stopRefreshing() {
        Handler handler = refreshHandler;
        if (handler != null) {
            Runnable runnable = refreshRunnable;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    // Zooms so that the bounds fit around the map center
    private void zoomToBounds(LatLngBounds bounds) {
        // Spans are the larger distance from the center to either corner, mirrored around it. For
        // center (10, 20) and bounds (9.9, 19.95)–(10.05, 20.1), both spans are 0.1, so the box
        // becomes (9.9, 19.9)–(10.1, 20.1) with the center in the middle.
        double latitudeSpan = Math.max(Math.abs(bounds.southwest.latitude - centerLatLng.latitude),
                Math.abs(bounds.northeast.latitude - centerLatLng.latitude));
        double longitudeSpan = Math.max(Math.abs(bounds.southwest.longitude - centerLatLng.longitude),
                Math.abs(bounds.northeast.longitude - centerLatLng.longitude));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(centerLatLng);
        builder.include(new LatLng(centerLatLng.latitude + latitudeSpan, centerLatLng.longitude + longitudeSpan));
        builder.include(new LatLng(centerLatLng.latitude - latitudeSpan, centerLatLng.longitude - longitudeSpan));
        // The 5 is padding in pixels. newLatLngBounds without a size needs the map view to have
        // been laid out.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
    }

    /**
     * Checks network first, then a known location. No network shows the settings prompt; a null
     * location shows the five-second not-found dialog, which also starts an IP lookup. Only with
     * both does a fresh station query go out.
     */
    private void refreshStations(Location location) {
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
        } else if (location == null) {
            showLocationNotFoundDialog(5000L);
        } else {
            // Requests are cancelled by tag this, the tag fetchNearbyStations gives them, so an
            // older answer cannot replace the stations of this one.
            requestQueue.cancelAll(this);
            fetchNearbyStations(location, new StationResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    HomeActivity.this.currentLocation = location;
                }

                @Override
                public void onError(VolleyError error) {
                    AppStorage.log("CallerFunc", "Volley Error: " + error);
                }
            });
        }
    }

    /**
     * The common entry point for device locations and the IP lookup. Until onMapReady stores the
     * map, it only shows a toast. After that, it turns on the my-location layer when either
     * location permission is held and recenters through setupMap.
     */
    private void onLocationReady(Location location) {
        AppStorage.log(logTag, "Reaching map" + googleMap);
        if (googleMap == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        setupMap(location);
    }

    private void showStations(ArrayList<StationInfo> stations) {
        currentStations = stations;
        // currentStations is stored even when the list is hidden, so the minute refresh can use
        // it. The map and list change only while the list is visible.
        if (stationsList.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
            if (stations.size() > 0) {
                dataMessageText.setVisibility(View.GONE);
                // Clearing removes every earlier marker before the new set is drawn.
                googleMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // One icon bitmap is shared by all markers.
                BitmapDescriptor descriptor = createMarkerIcon(context.getResources()
                        .getDrawable(R.drawable.station_marker_drawable));
                for (int index = 0; index < stations.size(); index++) {
                    StationInfo station = stations.get(index);
                    // Each marker carries its StationInfo as its tag, so the marker click listener
                    // can open that station's departures.
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(station.latitude, station.longitude))
                            .title(station.name).icon(descriptor)).setTag(station);
                    builder.include(new LatLng(station.latitude, station.longitude));
                }
                // This branch runs only for a non-empty list, so the builder has at least one
                // point; LatLngBounds.Builder.build throws when it has none.
                LatLngBounds bounds = builder.build();
                if (shouldCenterOnLocation) {
                    zoomToBounds(bounds);
                    shouldCenterOnLocation = false;
                }
                // The adapter is created on the first result and updated in place afterward.
                StationListAdapter adapter = stationAdapter;
                if (adapter == null) {
                    stationAdapter = new StationListAdapter(context, stations);
                    stationsList.setAdapter(stationAdapter);
                } else {
                    adapter.updateStations(stations);
                }
            } else {
                // An empty result clears markers and list and shows the no-results text.
                clearStations();
            }
        }
    }

    private void openLocationSettings() {
        startActivityWithLog(this, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * Returns a listener that ignores clicks; the about dialog receives it.
     */
    private View.OnClickListener createNoOpClickListener(Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
    }

    /**
     * Width is an eighth of the density and height 1.35 times that. At 480 dpi the width is 60 px
     * and the height (int)(81.0) = 81 px.
     */
    private BitmapDescriptor createMarkerIcon(Drawable drawable) {
        Canvas canvas = new Canvas();
        int width = screenDensityDpi / 8;
        int height = (int) (width * 1.35);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Shows the progress bar and, if the status line is visible, a searching message, then queries
     * the timetable endpoint for the point.
     */
    private void fetchNearbyStations(Location location, StationResponseListener listener) {
        progressBar.setVisibility(View.VISIBLE);
        if (dataMessageText.getVisibility() == View.VISIBLE) {
            dataMessageText.setText(R.string.slideup_searching_departures_nearby);
        }
        // A longitude of exactly 0.0 counts as no position. The IP lookup runs instead and no
        // station request is sent.
        if (location.getLongitude() == 0.0) {
            fetchNetworkLocation();
        } else {
            String baseUrl = getString(R.string.aws_base_url);
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Date date = selectedDate;
            // The query time is selectedDate or, when none is set, the moment of the call.
            String url = TimetableUtils.buildRequestUrl(baseUrl, latitude, longitude,
                    date == null ? new Date() : date);
            AppStorage.log("getNearbyStationInfo", "Real time URI: " + url);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Parses the response with Gson into ScheduleResponse. Stations are built
                    // against selectedDate or now, read when the response arrives, which can
                    // differ from the time used in the request.
                    ArrayList<StationInfo> stations = TimetableUtils.buildStations(new Gson()
                            .fromJson(response.toString(), ScheduleResponse.class),
                            HomeActivity.this.selectedDate != null ? HomeActivity.this.selectedDate : new Date());
                    HomeActivity.this.showStations(stations);
                    HomeActivity.this.currentLocation = location;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only this error path reaches the caller's listener. The isErrorShown guard
                    // means overlapping failures produce a single dialog.
                    listener.onError(error);
                    AppStorage.log("getNearbyStationInfo", "Failed to get result from server: " + error);
                    if (!HomeActivity.this.isErrorShown) {
                        HomeActivity.this.isErrorShown = true;
                        HomeActivity.this.showNetworkErrorDialog(5000L);
                    }
                }
            });
            // Timeout 5000 ms, no retries, backoff multiplier 0, so a slow server goes straight to
            // the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
            // This tag is what requestQueue.cancelAll(this) in refreshStations matches.
            request.setTag(this);
            requestQueue.add(request);
        }
    }

    // Approximate location from the IP address when no device location is known
    private void fetchNetworkLocation() {
        // The response handler fills in the coordinates. The listener only logs errors; its
        // onResponse does nothing.
        Location location = new Location("");
        StationResponseListener listener = new StationResponseListener() {
            @Override
            public void onError(VolleyError error) {
                AppStorage.log("CallerFunc", "Volley Error: " + error);
            }

            @Override
            public void onResponse(JSONObject response) {}
        };
        Uri uri = Uri.parse(getString(R.string.ip_location_url));
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When lat or lon is missing, or parsing fails, the fixed pair 1e-07, 1e-07 is
                    // used; it compares unequal to 0.0 in the later zero checks.
                    if (response.has("lat") && response.has("lon")) {
                        location.setLatitude(response.getDouble("lat"));
                        location.setLongitude(response.getDouble("lon"));
                    } else {
                        location.setLatitude(1e-07);
                        location.setLongitude(1e-07);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    location.setLatitude(1e-07);
                    location.setLongitude(1e-07);
                }
                listener.onResponse(response);
                // The point then goes through onLocationReady like a device location, which
                // recenters the map and geocodes it.
                HomeActivity.this.onLocationReady(location);
                AppStorage.log(HomeActivity.this.logTag, "Approx Location: " + location.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
                AppStorage.log("getNetworkLocation", "Failed to get result from server: " + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        // No tag is set, so cancelAll(this) in refreshStations leaves this request running.
        requestQueue.add(request);
    }

    /**
     * Returns null until onCreate has run in some instance.
     */
    public static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Returns null when the premium product is already purchased or no product details are cached,
     * so the about dialog gets no purchase action.
     */
    private View.OnClickListener getPurchaseClickListener() {
        if (!isPurchased && skuDetails != null) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.this.startInAppPurchase();
                }
            };
        }
        return null;
    }

    /**
     * Opens the system details page for this package in a new task.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityWithLog(this, intent);
    }

    /**
     * setupFreeVersion calls this on every resume of a non-premium user.
     */
    private void initAds() {
        initAmazonAds();
        initAppLovin();
    }

    private void initAmazonAds() {
        // Registers with the app id and pairs with MAX mediation. It allows MRAID 1.0 to 3.0 under
        // the custom policy, turns on geolocation and logging, and keeps testing off.
        AdRegistration.getInstance(getString(R.string.amzn_aps_app_id), this);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.useGeoLocation(true);
        AdRegistration.enableLogging(true);
        AdRegistration.enableTesting(false);
    }

    private void initAppLovin() {
        // Sets an empty data-processing options array, selects "max" as mediation provider and
        // starts the SDK. Completion only sets sdkInitialized.
        AdSettings.setDataProcessingOptions(new String[0]);
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                HomeActivity.this.sdkInitialized = true;
            }
        });
    }

    private boolean isPremiumUser() {
        // Premium status is read from the "ELTARIA_BILLING" preferences, keyed by skuId.
        return getSharedPreferences("ELTARIA_BILLING", 0).getBoolean(skuId, false);
    }

    protected void logAdEvent() {
        // Index 1 of a fresh stack trace is the caller, so a call from onAdHidden logs
        // "onAdHidden" under the APPLOVIN tag.
        AppStorage.log("APPLOVIN", new Throwable().getStackTrace()[1].getMethodName());
    }

    public void setupFreeVersion() {
        isPurchased = false;
        if (isBillingV2) {
            // Caches product details from the active helper. Null makes startInAppPurchase a no-op
            // and makes startPurchase fall back to a direct purchase.
            skuDetails = billingClient.getCachedProduct(skuId);
        } else {
            skuDetails = legacyBilling.getCachedProduct(skuId);
        }
        Log.d(logTag, "skuDetailItem: " + skuDetails);
        // Ads and the interstitial are set up on every call, which means on every resume while not
        // premium.
        initAds();
        if (BillingUtils.hasCachedProduct(context, skuId)) {
            // The go-pro button only becomes visible here; onPremiumPurchased hides it.
            goProButton.setVisibility(View.VISIBLE);
        }
        initInterstitialAd();
        // No banner ads during the first five minutes after install
        if (firstInstallTime + 300000L < System.currentTimeMillis()) {
            bannerAdContainer.setVisibility(View.VISIBLE);
            // isFirstRun limits house and banner loading to resumes before any activity result has
            // come back.
            if (isFirstRun) {
                loadHouseAd();
                loadBannerAd();
            }
        } else {
            bannerAdContainer.setVisibility(View.GONE);
        }
    }

    public void onPremiumPurchased() {
        // Hides ad and upgrade entry points right away. The static flag also stops later
        // interstitials and purchase links in the about dialog.
        isPurchased = true;
        bannerAdContainer.setVisibility(View.GONE);
        goProButton.setVisibility(View.GONE);
    }

    public void showAbout() {
        EventTracker.getInstance().logEvent("OnStartAboutDialog");
        showAboutDialog();
    }

    /**
     * Geocodes a point. When an address comes back, its first line is split at the first comma:
     * "12 Main St, Springfield, Region" gives line1 "12 Main St" and line2 "Springfield, Region".
     * Without a comma, addressLine2 keeps its earlier value. The result becomes currentAddress and
     * currentPlace, and a null address changes nothing.
     */
    @SuppressLint("StaticFieldLeak")
    protected void reverseGeocode(LatLng latLng) {
        new ReverseGeocodeTask(context) {
            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);
                if (address != null) {
                    String[] parts = address.getAddressLine(0).split(",", 2);
                    HomeActivity activity = HomeActivity.this;
                    activity.addressLine1 = parts[0];
                    if (parts.length > 1) {
                        activity.addressLine2 = parts[1].trim();
                    }
                    activity.currentAddress = activity.addressLine1 + System.getProperty("line.separator")
                            + activity.addressLine2;
                    activity.currentPlace = SavedPlace.createSavedPlace(activity.addressLine1, activity.addressLine2, "", latLng);
                    // The directions button appears only when the last device location is more
                    // than 200 m from the current query point.
                    if (activity.lastLocation != null && activity.currentLocation != null
                            && activity.lastLocation.distanceTo(activity.currentLocation) > 200.0F) {
                        activity.directionsButton.setVisibility(View.VISIBLE);
                    } else {
                        activity.directionsButton.setVisibility(View.GONE);
                    }
                    activity.updateLocationText();
                }
            }
        }.execute(new LatLng[]{latLng});
    }

    /**
     * The layout's AppLovinAdView showed an ad, so the house-ad area is hidden; a display failure
     * below shows it again.
     */
    @Override
    public void adDisplayed(AppLovinAd ad) {
        bannerFocusView.setVisibility(View.GONE);
    }

    @Override
    public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView view, AppLovinAdViewDisplayErrorCode code) {
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before setupFreeVersion and the ad callbacks, which use bannerAdContainer,
     * bannerFocusView, bannerAd and appLovinAdView. onCreate calls it, and onResume always follows
     * onCreate. The MAX banner is created in code with the banner_height dimension and added to
     * the container.
     */
    void initBannerAds() {
        bannerAdContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        bannerFocusView = (LinearLayout) findViewById(R.id.eltaria_bannerFocusView);
        bannerAd = new MaxAdView(getString(R.string.applovin_banner_adId), this);
        bannerAd.setListener(this);
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
        bannerAd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        bannerAd.setBackgroundColor(getResources().getColor(R.color.transparent));
        bannerAdContainer.addView(bannerAd);
        appLovinAdView = (AppLovinAdView) findViewById(R.id.ad_view);
        appLovinAdView.setAdLoadListener(this);
        appLovinAdView.setAdDisplayListener(this);
        appLovinAdView.setAdViewEventListener(this);
        appLovinAdView.setAdClickListener(this);
    }

    /**
     * Creates a fresh interstitial object on every call and starts loading it. This activity
     * receives its callbacks.
     */
    void initInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_interstitial_adId), this);
        interstitialAd.setListener(this);
        loadInterstitialAd();
    }

    /**
     * Warns that location is off. Confirm opens either this app's settings page or the system
     * location settings, depending on openAppSettings. Close falls back to the IP lookup and marks
     * the prompt as shown.
     */
    protected void showLocationDisabledDialog(boolean openAppSettings) {
        if (!isLocationPromptShown) {
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            dialog.setTitleText(getString(R.string.location_disabled_title));
            dialog.setContentText(getString(R.string.location_disabled_message));
            dialog.setConfirmText(getString(R.string.ok));
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog clickedDialog) {
                    clickedDialog.dismissWithAnimation();
                    if (openAppSettings) {
                        HomeActivity.this.openAppSettings();
                    } else {
                        HomeActivity.this.openLocationSettings();
                    }
                }
            });
            dialog.setCancelText(getString(R.string.close));
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog clickedDialog) {
                    HomeActivity.this.isLocationPromptShown = true;
                    HomeActivity.this.fetchNetworkLocation();
                    clickedDialog.dismissWithAnimation();
                }
            });
            // Not cancelable, so the prompt ends only through one of its two buttons.
            dialog.setCancelable(false);
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Shows the house-ad area when the AppLovin view reports no ad.
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    /**
     * Confirm opens the wireless settings. Cancel only puts the internet-required text into the
     * status line when it is visible.
     */
    protected void showNoInternetDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(getString(R.string.internet_required_title));
        dialog.setContentText(getString(R.string.internet_required_message));
        dialog.setConfirmText(getString(R.string.ok));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog clickedDialog) {
                clickedDialog.dismissWithAnimation();
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                startActivityWithLog(HomeActivity.this, intent);
            }

            // A copy of the static helper inside the listener; the call in onClick resolves to
            // this one.
            public void startActivityWithLog(Activity activity, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                activity.startActivity(intent);
            }
        });
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog clickedDialog) {
                clickedDialog.dismissWithAnimation();
                if (HomeActivity.dataMessageText.getVisibility() == View.VISIBLE) {
                    HomeActivity.dataMessageText.setText(R.string.internet_required_message);
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the trimmed address, or the placeholder when it is null or empty. Any exception also
     * falls back to the placeholder.
     */
    protected void updateLocationText() {
        try {
            String address = currentAddress;
            if (address != null && !address.isEmpty()) {
                locationTextView.setText(currentAddress.trim());
            } else {
                locationTextView.setText(R.string.getting_location_info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            locationTextView.setText(R.string.getting_location_info);
        }
    }

    /**
     * Removes all markers, empties the adapter when it exists, shows the no-results text and hides
     * the progress bar.
     */
    public void clearStations() {
        googleMap.clear();
        StationListAdapter adapter = stationAdapter;
        if (adapter != null) {
            adapter.updateStations(new ArrayList<>());
        }
        dataMessageText.setVisibility(View.VISIBLE);
        dataMessageText.setText(noResultsText);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any returning activity ends the first-run phase, so later resumes no longer load house
        // and banner ads.
        isFirstRun = false;
        if (requestCode == 1409) {
            // Only a return from the route planner (1409) builds a rating prompt with threshold 4
            // and session 3, sends written feedback to Analytics and then checks whether an
            // interstitial may show.
            RatingDialog.Builder builder = new RatingDialog.Builder(this);
            builder.setThreshold(4.0F);
            builder.setSession(3);
            builder.setPositiveButtonColor(R.color.green_dark);
            builder.setFeedbackListener(new RatingDialog.Builder.FeedbackListener() {
                @Override
                public void onFeedback(String feedback) {
                    Analytics.trackUserFeedback(feedback);
                }
            });
            builder.build().show();
            showInterstitialIfReady();
        }
    }

    /**
     * This activity is the listener of both bannerAd and interstitialAd, so each MAX callback
     * below fires for either ad. Most only log through logAdEvent.
     */
    @Override
    public void onAdClicked(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A display failure shows the house-ad area and asks the layout's AppLovinAdView for its
        // next ad.
        bannerFocusView.setVisibility(View.VISIBLE);
        appLovinAdView.loadNextAd();
        logAdEvent();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        bannerFocusView.setVisibility(View.GONE);
        logAdEvent();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // A load failure, banner or interstitial, shows the house-ad area and asks the
        // AppLovinAdView for its next ad.
        bannerFocusView.setVisibility(View.VISIBLE);
        appLovinAdView.loadNextAd();
        logAdEvent();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer, else the open time picker, instead of leaving the activity.
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isTimePickerOpen) {
            dateTimePicker.close();
            isTimePickerOpen = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wires up the screen in a fixed order. It registers for location updates, reads launch
     * coordinates, sets up analytics and the billing helper, inflates the layout, binds buttons,
     * creates the drawer, map fragment and request queue, asks for the map, then sets up banners,
     * the refresh handler and the install time.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Device location fixes reach onLocationChanged; registering needs a location permission
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // Updates are delivered on the main looper, so onLocationChanged runs on the UI
            // thread. The request is high accuracy with a one-minute interval.
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                    new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, DateUtils.MINUTE_IN_MILLIS).build(), this, getMainLooper());
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getDouble returns 0.0 for a missing key, so extras without coordinates seed
            // the point 0, 0.
            double latitude = extras.getDouble("lat");
            double longitude = extras.getDouble("lon");
            currentLocation = new Location("");
            currentLocation.setLatitude(latitude);
            currentLocation.setLongitude(longitude);
            startLatLng = new LatLng(latitude, longitude);
            pendingCenter = true;
        }
        context = this;
        shouldCenterOnLocation = true;
        gson = new Gson();
        // Static, so getTimeFormat reflects the setting read by the most recently created
        // instance.
        timeFormat = DateFormat.is24HourFormat(context) ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                : new SimpleDateFormat("hh:mm a", Locale.getDefault());
        EventTracker analyticsClient = EventTracker.getInstance();
        analyticsClient.initialize(this, getString(R.string.amplitude_app_key));
        analyticsClient.enableForegroundTracking(getApplication());
        EventTracker.getInstance().trackSessionEvents(true);
        isBillingV2 = BillingUtils.isInstalledFromAmazon(context);
        String sku = BillingUtils.getPremiumProductId(this);
        skuId = sku;
        if (isBillingV2) {
            // Only one helper is created. The Amazon helper gets the single product id and
            // registers its listener here, and onStart refreshes it.
            billingClient = new AmazonBillingHelper(context, ImmutableList.of(sku), createBillingCallback());
            billingClient.registerListener();
        } else {
            legacyBilling = new PlayBillingHelper(this, sku, createBillingCallback());
        }
        launchCount = AppStorage.getSessionCount(context);
        setContentView(R.layout.activity_maps);
        // Initial center until the first camera change reports the real one.
        centerLatLng = new LatLng(51.5074, 0.1278);
        goProButton = (ImageView) findViewById(R.id.goProButton);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.startPurchase();
            }
        });
        ((ImageView) findViewById(R.id.homeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home and work buttons plan a route to the saved place when there is one, and
                // otherwise open the dialog that sets it.
                if (HomeActivity.dataStore == null) {
                    HomeActivity.dataStore = AppStorage.loadSavedObjects(HomeActivity.this.context, HomeActivity.this.gson);
                }
                SavedPlace home = AppStorage.getHome(HomeActivity.dataStore);
                if (home != null) {
                    HomeActivity.this.startRoutePlanning(home);
                } else {
                    HomeActivity.this.showSetPlaceDialog(PlaceType.HOME);
                }
            }
        });
        ((ImageView) findViewById(R.id.workButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HomeActivity.dataStore == null) {
                    HomeActivity.dataStore = AppStorage.loadSavedObjects(HomeActivity.this.context, HomeActivity.this.gson);
                }
                SavedPlace work = AppStorage.getWork(HomeActivity.dataStore);
                if (work != null) {
                    HomeActivity.this.startRoutePlanning(work);
                } else {
                    HomeActivity.this.showSetPlaceDialog(PlaceType.WORK);
                }
            }
        });
        ((ImageView) findViewById(R.id.downloadMapButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackOfflineMapCatalogView("Button");
                HomeActivity.this.openTransitMaps();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensityDpi = metrics.densityDpi;
        noResultsText = getString(R.string.no_results) + "\n" + getString(R.string.move_map_around);
        // One queue serves every request of this activity; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!Locale.getDefault().getLanguage().isEmpty()) {
            Locale.getDefault().getLanguage();
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The drawer's menu is built lazily on first opening, and each open or close calls
        // invalidateOptionsMenu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.ok, R.string.close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                AppStorage.log(HomeActivity.this.logTag, "onDrawerClosed: " + HomeActivity.this.getTitle());
                HomeActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                if (HomeActivity.this.menuItems.size() == 0) {
                    TextView versionText = (TextView) HomeActivity.this.findViewById(R.id.versionName);
                    HomeActivity.this.versionName = "V 4.25-39";
                    versionText.setText(HomeActivity.this.versionName);
                    HomeActivity.this.menuItems = new ArrayList<>(EnumSet.allOf(DrawerItem.class));
                    // Premium users don't get the first menu item
                    if (HomeActivity.this.isPremiumUser()) {
                        ArrayList<DrawerItem> items = HomeActivity.this.menuItems;
                        // The subList is copied into a new list, so later changes do not touch the
                        // full enum list.
                        HomeActivity.this.menuItems = new ArrayList<>(items.subList(1, items.size()));
                    }
                    HomeActivity.this.drawerPane = (RelativeLayout) HomeActivity.this.findViewById(R.id.drawerPane);
                    HomeActivity.this.navList = (ListView) HomeActivity.this.findViewById(R.id.navList);
                    DrawerAdapter adapter = new DrawerAdapter(HomeActivity.this.context, HomeActivity.this.menuItems);
                    HomeActivity.this.navList.setAdapter(adapter);
                    HomeActivity.this.navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            HomeActivity.this.onDrawerItemSelected(position);
                        }
                    });
                }
                HomeActivity.this.invalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) supportFragmentManager.findFragmentById(R.id.map);
        // When the layout has no map fragment, one is created and committed synchronously, so
        // getMapAsync below has a fragment.
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.mapFragmentContainer, mapFragment, "map");
            transaction.commitNow();
            supportFragmentManager.executePendingTransactions();
        }
        locationTextView = (TextView) findViewById(R.id.locationMarkertext);
        directionsButton = (ImageView) findViewById(R.id.centerMarkerGetDirection);
        dataMessageText = (TextView) findViewById(R.id.dataMessageText);
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBar);
        LinearLayout timeSetupView = (LinearLayout) findViewById(R.id.timeSetupView);
        TextView departureTimeText = (TextView) findViewById(R.id.departureTimeText);
        TextView departureDateText = (TextView) findViewById(R.id.departureDateText);
        View dateTimeSeparator = findViewById(R.id.dateTimeSeparator);
        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.startRoutePlanning(HomeActivity.this.currentPlace);
            }
        });
        timeSetupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built on the first tap and then reused. isTimePickerOpen keeps a
                // second tap from displaying it again.
                if (HomeActivity.this.dateTimePicker == null) {
                    HomeActivity.this.setupDateTimePicker(departureTimeText, departureDateText, dateTimeSeparator);
                }
                if (!HomeActivity.this.isTimePickerOpen) {
                    HomeActivity.this.isTimePickerOpen = true;
                    HomeActivity.this.dateTimePicker.display();
                }
            }
        });
        stationsList = (ListView) findViewById(R.id.lvExp);
        // onMapReady arrives later. Until then googleMap is null, and onLocationReady only shows a
        // toast.
        mapFragment.getMapAsync(this);
        ((ImageView) findViewById(R.id.reloadButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual reload queries the last query point with the current selectedDate.
                HomeActivity.this.refreshStations(HomeActivity.this.currentLocation);
            }
        });
        if (!AppStorage.isLocationEnabled(context)) {
            showLocationDisabledDialog(false);
        }
        initBannerAds();
        // Created here because startRefreshing, called from onPostResume after onCreate, needs it.
        refreshHandler = new Handler();
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to a fixed timestamp when the package info lookup fails.
            firstInstallTime = 1682396889954L;
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the minute refresh, resets the chosen time and the station list, ends the Play
        // helper's connection when present and stops the request queue, which cancels its pending
        // work.
        AppStorage.log(logTag, "OnDestroy");
        stopRefreshing();
        selectedDate = null;
        currentStations = new ArrayList<>();
        PlayBillingHelper billing = legacyBilling;
        if (billing != null) {
            billing.endConnection();
        }
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update, requested about once a minute in onCreate, recenters the map through
        // onLocationReady. Exceptions are printed and dropped.
        try {
            if (location != null) {
                this.lastLocation = location;
            }
            onLocationReady(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the map and installs the camera and marker listeners that drive station loading.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        AppStorage.log(logTag, "OnMapReady - ShowLog");
        this.googleMap = map;
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                AppStorage.log("mCenterLatLong", "" + position);
                // Every camera move updates the center, starts a reverse geocode and shows the
                // placeholder, even when no refetch follows.
                HomeActivity.this.centerLatLng = position.target;
                try {
                    Location location = new Location("");
                    location.setLatitude(HomeActivity.this.centerLatLng.latitude);
                    location.setLongitude(HomeActivity.this.centerLatLng.longitude);
                    HomeActivity.this.reverseGeocode(HomeActivity.this.centerLatLng);
                    HomeActivity.this.locationTextView.setText(R.string.getting_location_info);
                    AppStorage.log("onMapReady", "Evaluating location for data at " + location);
                    // With a previous query point, a move of 180 m is ignored and one of 300 m
                    // refetches. With none yet, only a latitude of exactly 0.0 stops the fetch and
                    // shows the no-results text.
                    if (HomeActivity.this.currentLocation == null) {
                        if (location.getLatitude() == 0.0) {
                            HomeActivity.dataMessageText.setText(HomeActivity.this.noResultsText);
                            return;
                        }
                    } else if (HomeActivity.this.currentLocation.distanceTo(location) <= 250.0F) {
                        AppStorage.log("OnMapReady", "Too close from last location: "
                                + HomeActivity.this.currentLocation.distanceTo(location));
                        return;
                    }
                    HomeActivity.this.currentLocation = location;
                    AppStorage.log("onMapReady", "Fetching Station Data at " + location);
                    // A launch with coordinates spends its first qualifying move on jumping to
                    // startLatLng. That jump fires this listener again, which can then fetch for
                    // the new center.
                    if (HomeActivity.this.pendingCenter) {
                        HomeActivity.this.moveCameraTo(HomeActivity.this.startLatLng);
                        HomeActivity.this.pendingCenter = false;
                    } else {
                        HomeActivity.this.refreshStations(HomeActivity.this.currentLocation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTag() instanceof StationInfo) {
                    try {
                        Analytics.trackViewStationDepartures(-1, "MapMarkerClick");
                        StationListAdapter.showDepartureDialog((StationInfo) marker.getTag());
                    } catch (Exception ignored) {}
                }
                // Returning true consumes every marker click, so the map's default info window and
                // camera move never run.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home/up icon opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The route planner button starts planning with no destination. Search needs network and
        // otherwise shows the internet prompt. Both then fall through to the superclass.
        int itemId = item.getItemId();
        if (itemId != R.id.routePlannerButton) {
            if (itemId == R.id.searchButton) {
                Analytics.trackSearchButton();
                if (isNetworkAvailable()) {
                    showSearchDialog();
                } else {
                    showNoInternetDialog();
                }
            }
        } else {
            if (dataStore == null) {
                dataStore = AppStorage.loadSavedObjects(context, gson);
            }
            startRoutePlanning(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Syncing after restore keeps the drawer indicator in step with the drawer's open state.
        drawerToggle.syncState();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppStorage.log(logTag, "onPostResume");
        // Restarts the minute refresh each time the activity resumes; onStop and onDestroy stop
        // it.
        startRefreshing();
    }

    /**
     * Takes a View so it can act as a click handler, and opens the same purchase flow as the
     * go-pro button.
     */
    public void onPurchaseButtonClicked(View view) {
        Log.d("BILLING_TEST", "Purchase button clicked.");
        startPurchase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms one-time zooming to the next station result, closes any open drawer and sets up
        // the free version unless the stored premium flag is set.
        shouldCenterOnLocation = true;
        drawerLayout.closeDrawers();
        if (!isPremiumUser()) {
            setupFreeVersion();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the Amazon helper is refreshed on start; with Play billing the field is null.
        AmazonBillingHelper billing = billingClient;
        if (billing != null) {
            billing.refresh();
        }
    }

    @Override
    protected void onStop() {
        // Resetting the flag lets the location-disabled prompt appear again after the activity
        // returns.
        isLocationPromptShown = false;
        AppStorage.log(logTag, "OnStop");
        stopRefreshing();
        super.onStop();
    }

    /**
     * Routes billing results from either helper back into this activity.
     */
    public BillingCallback createBillingCallback() {
        return new BillingCallback() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<PurchasedItem> purchases) {
                Log.d(HomeActivity.this.logTag, "onPurchasesUpdated: " + responseCode);
                // Codes 0 and 7 with a non-null list count as purchased; any other code, or a null
                // list, clears the flag. On success the menu list is emptied, so the next drawer
                // opening rebuilds it.
                if (responseCode != 0 && responseCode != 7 || purchases == null) {
                    HomeActivity.isPurchased = false;
                } else {
                    HomeActivity.this.menuItems = new ArrayList<>();
                    EventTracker.getInstance().logEvent("IAP_Purchased");
                    HomeActivity.this.onPremiumPurchased();
                    HomeActivity.isPurchased = true;
                }
            }

            @Override
            public void onProductsLoaded(List<SkuDetail> skus) {
                Log.d(HomeActivity.this.logTag, "onSkuQueryResponse: " + skus.toString());
            }

            @Override
            public void onPurchasesRestored(List<PurchasedItem> purchases) {
                // Premium status here comes from the stored preference; the purchases list is only
                // kept in purchaseHistory and logged.
                if (HomeActivity.this.isPremiumUser()) {
                    HomeActivity.this.onPremiumPurchased();
                }
                HomeActivity.this.purchaseHistory = purchases;
                if (purchases != null) {
                    for (PurchasedItem purchase : purchases) {
                        Log.d(HomeActivity.this.logTag, "onPurchaseHistoryResponse: " + purchase.getSku());
                    }
                }
            }
        };
    }

    protected boolean isNetworkAvailable() {
        // "connectivity" is Context.CONNECTIVITY_SERVICE. No active network, or one that is not
        // connected, returns false.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Passes the billing kind, the purchase flag, the purchase listener (null once purchased or
     * without product details) and a listener that does nothing.
     */
    public void showAboutDialog() {
        AboutDialog.show(this, getString(R.string.app_name), "ExampleDeveloper",
                "com.drarenor.traveller.main", getString(R.string.privacy_policy_url),
                R.drawable.map_box_shot, isBillingV2, isPurchased, getPurchaseClickListener(),
                createNoOpClickListener(this), null);
    }

    void loadInterstitialAd() {
        // The first load asks Amazon for a bid before loading the interstitial
        if (canLoadInterstitial) {
            canLoadInterstitial = false;
            DTBAdRequest request = new DTBAdRequest();
            request.setSizes(new DTBAdSize.DTBInterstitialAdSize(getString(R.string.amzn_interstitial_slot_uuid)));
            request.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError error) {
                    Log.e("AdError", "Oops interstitial ad load has failed: " + error.getMessage());
                    HomeActivity.this.interstitialAd.setLocalExtraParameter("amazon_ad_error", error);
                    HomeActivity.this.interstitialAd.loadAd();
                }

                @Override
                public void onSuccess(DTBAdResponse response) {
                    HomeActivity.this.interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                    HomeActivity.this.interstitialAd.loadAd();
                }
            });
        } else {
            interstitialAd.loadAd();
        }
    }

    /**
     * Logs a fixed line through Logger, ignores a null intent and otherwise starts the activity.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same as startActivityWithLog, but starts for a result with the given request code, which
     * onActivityResult later receives.
     */
    public static void startActivityForResultWithLog(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The remaining AppLovin view callbacks take no action.
     */
    @Override
    public void adClicked(AppLovinAd ad) {}

    @Override
    public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView view) {}

    @Override
    public void adHidden(AppLovinAd ad) {}

    @Override
    public void adLeftApplication(AppLovinAd ad, AppLovinAdView view) {}

    @Override
    public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView view) {}

    @Override
    public void adReceived(AppLovinAd ad) {}

    public HomeActivity() {
        new CancellationTokenSource();
    }

}
