/*
 * Plans a transit trip between a start and a destination place, as a leave-by or arrive-by search.
 * onCreate builds both places from the intent extras and wires the autocomplete inputs, a
 * saved-items list and an expandable route results list. It searches at once when the intent
 * carried a destination. Every search goes through requestRoutes, which builds a directions URL
 * and sends one request through the activity's Volley queue. The reply is decoded with Gson, the
 * saved list is swapped for the results, and the place or route may be stored in the shared
 * HomeActivity data store. The chosen places and both inputs sit in static fields so the static
 * updateLocationFields can refresh the inputs. On each resume the activity either hides the ad
 * container or starts a round of banner loads, where one banner's outcome triggers the next load.
 */
package com.drarenor.traveller.main;

import app.billing.BillingUtils;

import com.eltaria.adnetwork.AdNetworkManager;
import com.eltaria.adnetwork.listeners.AdListener;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drarenor.traveller.main.departures.StationResponseListener;
import com.drarenor.traveller.main.departures.route.LatLngDeserializer;
import com.drarenor.traveller.main.departures.route.Route;
import com.drarenor.traveller.main.departures.route.RouteResponse;
import com.drarenor.traveller.main.departures.route.RouteResultsDisplay;
import com.drarenor.traveller.main.saved.PlaceType;
import com.drarenor.traveller.main.saved.SavedItem;
import com.drarenor.traveller.main.saved.SavedObjectsAdapter;
import com.drarenor.traveller.main.saved.SavedPlace;
import com.drarenor.traveller.main.saved.SavedRoute;
import com.drarenor.traveller.main.places.Place;
import com.github.florent37.singledateandtimepicker.dialog.dual.DoubleDateAndTimePickerDialog;
import com.github.florent37.singledateandtimepicker.dialog.dual.OnDatesSelectedListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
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
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.safedk.android.utils.Logger;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The activity is itself the listener for the MAX banner and the layout banner, so the ad
 * callbacks below are what show or hide the banner focus view.
 */
public class RoutePlannerActivity extends AppCompatActivity implements MaxAdViewAdListener, MaxAdListener,
        AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdViewEventListener, AppLovinAdClickListener {

    /**
     * The chosen places are static so updateLocationFields can reach them without an instance.
     * Autocomplete picks, saved items and the picker buttons replace them, and clearing an input
     * sets its place to null. requestRoutes only searches when both are complete.
     */
    private static SavedPlace startPlace;
    private static SavedPlace destinationPlace;
    /**
     * Static so the static updateLocationFields can reach them; they point at the input views of
     * the activity that last ran onCreate.
     */
    private static AutoCompleteTextView startInput;
    private static AutoCompleteTextView destinationInput;
    /**
     * Set to this activity at the top of onCreate. It is used for strings, the input method
     * service and the adapters, and must be set before updateLocationFields is called.
     */
    private static Context appContext;
    /**
     * Chosen in onCreate from the device 24-hour setting and read through getTimeFormat; for
     * example, 14:05 shows as "14:05" with "HH:mm" and as "02:05 PM" with "hh:mm a".
     */
    private static SimpleDateFormat timeFormat;
    /**
     * Coordinates parsed from the intent extras. Each text watcher nulls its field on any edit of
     * its input. onCreate also nulls startLatLng when no start place could be built.
     */
    private LatLng startLatLng;
    private LatLng destinationLatLng;
    private ListView savedObjectList;
    private ExpandableListView routeResultsView;
    /**
     * The bar and its background take turns: the bar shows while a route request is pending, and
     * the background comes back when the reply or error arrives.
     */
    private SmoothProgressBar progressBar;
    private View progressBarBackground;
    /**
     * Time from the picker, read as a leave or arrive time by timeMode; null means leave now.
     * requestRoutes only uses it when it is not earlier than the current time.
     */
    private Date departureDate;
    private int timeMode = 0; //0: Leave, 1: Arrive
    /**
     * Set when the picker is displayed and cleared by its listener or by onBackPressed. A tap on
     * the time view cannot display the picker twice, and back closes it before anything else.
     */
    private boolean timePickerOpen = false;
    /**
     * This list is handed to RouteResultsDisplay in onCreate; later results reach the adapter
     * through setRoutes.
     */
    private List<Route> routeResults;
    /**
     * Created in onCreate and shared by the route requests and the autocomplete adapter; stopped
     * in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Built lazily on the first tap of the time view, so it stays null until then.
     */
    DoubleDateAndTimePickerDialog timePicker;
    /**
     * adContainer holds the banners and is hidden for ad-free users. bannerFocusView is shown or
     * hidden by the ad callbacks, depending on which banner succeeded or failed.
     */
    RelativeLayout adContainer;
    LinearLayout bannerFocusView;

    /**
     * The MAX banner is first created in bindViews but never added to a parent. On the first
     * showAds it is replaced by the one initMaxBanner builds and adds to adContainer.
     * appLovinAdView comes from the layout and loads its next ad when the MAX banner fails.
     */
    private MaxAdView maxAdView;
    private AppLovinAdView appLovinAdView;

    /**
     * Returns null until some instance has run onCreate.
     */
    public static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Reads a premium flag from a private billing preferences file, keyed by the premium product
     * id; a missing key counts as not ad-free.
     */
    private boolean isAdFree() {
        final SharedPreferences prefs = getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
        return prefs.getBoolean(BillingUtils.getPremiumProductId(this), false);
    }

    /**
     * Starts a new banner through the ad network manager on each call. A loaded banner shows the
     * banner focus view and a failed one hides it; the other callbacks do nothing.
     */
    private void loadAdNetworkBanner() {
        AdNetworkManager adNetworkManager = new AdNetworkManager(RoutePlannerActivity.this);
        adNetworkManager.init(true,false);
        adNetworkManager.loadBanner(new AdListener() {
            @Override
            public void onAdError(String message) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                bannerFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(String message) {
                bannerFocusView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the leave/arrive picker once and stores it in timePicker. Days run from one day
     * before now to ten days after, in five-minute steps. Leave defaults to now and arrive to one
     * hour later; opened at 09:00, arrive starts at 10:00. The listener writes departureDate and
     * timeMode and updates the three views passed in.
     */
    private void setupTimePicker(final TextView timeText, final TextView dateText, final View timeSeparator) {
        Date currentDate = new Date();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date(currentDate.getTime() - TimeUnit.DAYS.toMillis(1)));
        Date startDate = startCalendar.getTime();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(new Date(currentDate.getTime() + TimeUnit.DAYS.toMillis(10)));
        Date endDate = endCalendar.getTime();

        timePicker = new DoubleDateAndTimePickerDialog(this);

        timePicker.setMainColor(ContextCompat.getColor(this, R.color.time_picker_main_color));
        timePicker.setMinutesStep(5);
        timePicker.displayDays();
        timePicker.setMinDate(startDate);
        timePicker.setMaxDate(endDate);
        timePicker.setDisplayMonth(false);
        timePicker.setDisplayYears(false);
        timePicker.setOkText(getString(R.string.ok));
        timePicker.setNowText(getString(R.string.leave_now));
        timePicker.setLeaveDate(currentDate);
        timePicker.setArriveDate(new Date(currentDate.getTime() + TimeUnit.HOURS.toMillis(1)));
        timePicker.setIs24Hour(null);
        timePicker.setLeaveTitle(getString(R.string.time_picker_leave));
        timePicker.setArriveTitle(getString(R.string.time_picker_arrive));
        timePicker.setListener(new OnDatesSelectedListener() {
            @Override
            public void onDateSelected(List<Date> dates) {
                timePickerOpen = false;

                // A null list means "leave now": the stored time is cleared and requestRoutes
                // falls back to the current time, as a departure.
                if (dates == null) {
                    timeText.setText(R.string.leave_now);
                    dateText.setVisibility(View.GONE);
                    timeSeparator.setVisibility(View.GONE);
                    departureDate = null;
                    timeMode = 0;
                } else if (dates.get(0) != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    // Index 0 holds a leave time and index 1 an arrive time. The first non-null
                    // one wins and sets timeMode to 0 or 1. If both are null, only timePickerOpen
                    // changes.
                    departureDate = dates.get(0);
                    // The time line uses the shared static time format; the date line below shows
                    // day, short month name and year.
                    timeText.setText(getString(R.string.time_picker_leave) + ": " + getTimeFormat().format(departureDate));
                    dateText.setVisibility(View.VISIBLE);
                    timeSeparator.setVisibility(View.VISIBLE);
                    dateText.setText(dateFormat.format(departureDate));
                    timeMode = 0;
                } else if (dates.get(1) != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    departureDate = dates.get(1);
                    timeText.setText(getString(R.string.time_picker_arrive) + ": " + getTimeFormat().format(departureDate));
                    dateText.setVisibility(View.VISIBLE);
                    timeSeparator.setVisibility(View.VISIBLE);
                    dateText.setText(dateFormat.format(departureDate));
                    timeMode = 1;
                }
            }
        });
    }

    /**
     * Requests a 320 by 50 banner through DTBAdRequest for the slot id in resources. Either
     * outcome then loads the MAX banner, with the response or the error passed as a local extra
     * parameter. So the MAX banner loads once per call, whether this request succeeds or fails.
     */
    private void loadAmazonBanner() {
        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(new DTBAdSize(320, 50, getString(R.string.amzn_banner_slot_uuid)));
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError", "Oops banner ad load has failed: " + adError.getMessage());
                maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                maxAdView.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                maxAdView.loadAd();
            }
        }); // load amazon banner
    }

    /**
     * Runs one route search for the current static places. Requests still pending under this
     * context tag are cancelled first, so a newer search replaces an older one, and nothing is
     * sent unless both places are complete. The reply is handled in stationResponseListener, which
     * fills resultsAdapter and refreshes savedObjectsAdapter. routeAlias is only used when the
     * whole route gets saved.
     */
    private void requestRoutes(RequestQueue requestQueue, final Context context,
                               final RouteResultsDisplay resultsAdapter,
                               final SavedObjectsAdapter savedObjectsAdapter,
                               final String routeAlias) {
        // An analytics failure is caught and ignored, so it cannot stop the search.
        try {
            Analytics.trackCalculateRoutes();
        } catch (Exception e) {

        }
        // This runs even when a place is incomplete, so a tap with one place missing still cancels
        // an earlier pending search.
        requestQueue.cancelAll(context);

        if (SavedPlace.isComplete(startPlace) && SavedPlace.isComplete(destinationPlace)) {
            Date searchDate = new Date();
            // A picked time earlier than now is replaced by now, while timeMode is kept. For
            // example, an 08:00 leave time picked the day before searches from the current time.
            if (departureDate != null && departureDate.compareTo(searchDate) >= 0) {
                searchDate = departureDate;
            }

            // What is added to the saved list depends on the places. If only one side is "your
            // location", the other place is saved, unless it is HOME or WORK. If neither side is,
            // the whole route is saved under routeAlias. If both are, nothing is saved.
            SavedItem placeToSave = null;
            if (startPlace != null && startPlace.getName().equals(context.getString(R.string.your_location)) &&
                    destinationPlace != null && !destinationPlace.getName().equals(context.getString(R.string.your_location))) {

                if (destinationPlace.getPlaceType() != PlaceType.HOME && destinationPlace.getPlaceType() != PlaceType.WORK) {
                    placeToSave = SavedItem.ofPlace(destinationPlace);
                }
            } else if (destinationPlace != null && destinationPlace.getName().equals(context.getString(R.string.your_location)) &&
                    startPlace != null && !startPlace.getName().equals(context.getString(R.string.your_location))) {

                if (startPlace.getPlaceType() != PlaceType.HOME && startPlace.getPlaceType() != PlaceType.WORK) {
                    placeToSave = SavedItem.ofPlace(startPlace);
                }
            } else if (startPlace == null || !startPlace.getName().equals(context.getString(R.string.your_location))) {
                // For example, start "Central Station" and destination "Airport" reach this branch
                // and are saved as a route under routeAlias, which is empty for a button search. A
                // null side counts here as not "your location".
                if (destinationPlace == null || !destinationPlace.getName().equals(context.getString(R.string.your_location))) {
                    placeToSave = SavedItem.ofRoute(SavedRoute.createSavedRoute(startPlace, destinationPlace, routeAlias));
                }
            }
            // The bar stays visible until the listener's onResponse or onError hides it again.
            progressBar.setVisibility(View.VISIBLE);
            progressBarBackground.setVisibility(View.GONE);

            // Copied into a final local so the anonymous listener below can read it.
            final SavedItem finalPlaceToSave = placeToSave;
            final StationResponseListener stationResponseListener = new StationResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Registers LatLngDeserializer so LatLng fields inside the decoded
                    // RouteResponse can be read from the JSON.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(LatLng.class, new LatLngDeserializer());
                    Gson gson = gsonBuilder.create();

                    List<Route> routes = gson.fromJson(response.toString(), RouteResponse.class).getRoutes();
                    if (routes != null && routes.size() > 0) {
                        // Each route's start and end address are overwritten with the chosen
                        // places' names, so the results show the same names as the inputs.
                        for (int i = 0; i < routes.size(); i++) {
                            if (SavedPlace.isComplete(startPlace)) {
                                routes.get(i).setStartAddress(startPlace.getName());
                            }
                            if (SavedPlace.isComplete(destinationPlace)) {
                                routes.get(i).setEndAddress(destinationPlace.getName());
                            }
                        }
                        // The item is saved only after a non-empty result. It goes into the shared
                        // HomeActivity data store, which is loaded from storage first if no one
                        // has loaded it yet, and is then written back. Any exception while saving
                        // is caught, so the results below still show.
                        if (finalPlaceToSave != null) {
                            try {
                                if (HomeActivity.dataStore == null) {
                                    HomeActivity.dataStore = AppStorage.loadSavedObjects(context, new Gson());
                                }
                                HomeActivity.dataStore.addAfterHomeAndWork(finalPlaceToSave);
                                AppStorage.saveSavedObjects(context, HomeActivity.dataStore);
                            } catch (Exception e) {

                            }
                        }
                        // The saved list is refreshed so a new item shows when the user returns to
                        // it; then the results replace it on screen.
                        savedObjectsAdapter.refresh();
                        setResultsVisibility(View.GONE, View.VISIBLE);
                        resultsAdapter.setRoutes(routes);
                    } else {
                        // An empty or missing route list shows a warning dialog, leaves the saved
                        // list in view and saves nothing.
                        SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        alert.setTitleText(context.getString(R.string.no_transit_routes_found));
                        alert.setContentText(context.getString(R.string.no_search_results));
                        alert.setConfirmText(context.getString(R.string.ok));
                        alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                        alert.show();
                    }
                    // Runs after either branch, so the progress bar never stays on after a decoded
                    // reply.
                    progressBar.setVisibility(View.GONE);
                    progressBarBackground.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(VolleyError error) {
                    AppStorage.log("CalculateRoute", "Volley Error: " + error);
                    progressBar.setVisibility(View.GONE);
                    progressBarBackground.setVisibility(View.VISIBLE);
                }
            };

            // Built from both places' coordinates, the date chosen above and timeMode, against the
            // routes base URL in resources.
            String url = AppStorage.buildDirectionsUrl(context.getString(R.string.aws_routes_url),
                    startPlace.getGeoCoordinate(),
                    destinationPlace.getGeoCoordinate(),
                    searchDate,
                    timeMode);
            AppStorage.log("DirectionUrl: ", url);

            JsonObjectRequest routesRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppStorage.log("RouteJson", response.toString());
                            stationResponseListener.onResponse(response);
                        }
                    }, new Response.ErrorListener() {

                // The listener's onError resets the progress bar; the toast adds a
                // slow-or-no-network hint for the user.
                @Override
                public void onErrorResponse(VolleyError error) {
                    stationResponseListener.onError(error);
                    AppStorage.log("getPTRoutes", "Failed to get result from server: " + error);
                    Toast.makeText(context, context.getString(R.string.slow_or_no_network), Toast.LENGTH_SHORT).show();
                }
            });

            // An 8000 ms timeout, zero retries and a zero backoff multiplier: one attempt that
            // gives up after about eight seconds without a reply.
            routesRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 0.0F));
            // The context tag is what cancelAll at the top of the next call matches.
            routesRequest.setTag(context);
            requestQueue.add(routesRequest);
        }
    }

    /**
     * Writes each place's label into its input and closes its autocomplete list. A null place or a
     * place named "your location" leaves its input untouched. It needs onCreate to have set
     * appContext and both inputs.
     */
    public static void updateLocationFields() {
        if (startPlace != null && !startPlace.getName().equals(appContext.getString(R.string.your_location))) {
            startInput.setText(startPlace.getLabel(appContext));
            startInput.dismissDropDown();
        }
        if (destinationPlace != null && !destinationPlace.getName().equals(appContext.getString(R.string.your_location))) {
            destinationInput.setText(destinationPlace.getLabel(appContext));
            destinationInput.dismissDropDown();
        }
    }

    /**
     * Every call in this class passes one VISIBLE and one GONE, so the saved list and the route
     * results are never shown together.
     */
    private void setResultsVisibility(int savedObjectsVisibility, int routeResultsVisibility) {
        savedObjectList.setVisibility(savedObjectsVisibility);
        routeResultsView.setVisibility(routeResultsVisibility);
    }

    /**
     * Element 0 of a new stack trace is logAdEvent itself, so element 1 names the caller. Called
     * from onAdLoaded, it logs "onAdLoaded" under the APPLOVIN tag.
     */
    protected void logAdEvent() {
        AppStorage.log("APPLOVIN", new Throwable().getStackTrace()[1].getMethodName());
    }

    /**
     * Runs on every resume for users who are not ad-free, so each resume starts a fresh round of
     * banner loads. It needs bindViews to have run, since it uses adContainer and maxAdView.
     */
    public void showAds() {

        this.adContainer.setVisibility(View.VISIBLE);

        loadAdNetworkBanner();
        // The banner is added once; later resumes load into the same view.
        if (maxAdView.getParent() == null) initMaxBanner();
        loadAmazonBanner();
    }

    /**
     * Only hides the container; banner views already added stay inside it.
     */
    public void hideAds() {
        this.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {

    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {

    }

    /**
     * The banner focus view is shown when the layout banner fails to load or display, and hidden
     * once it displays.
     */
    @Override
    public void failedToReceiveAd(int errorCode) {
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        bannerFocusView.setVisibility(View.GONE);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {

    }

    @Override
    public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

    }

    @Override
    public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

    }

    @Override
    public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

    }

    @Override
    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        bannerFocusView.setVisibility(View.GONE);
        logAdEvent();
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        logAdEvent();
    }

    /**
     * A failed MAX load or display falls back to the layout banner, which loads its next ad, and
     * shows the banner focus view.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        appLovinAdView.loadNextAd();
        bannerFocusView.setVisibility(View.VISIBLE);
        logAdEvent();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        appLovinAdView.loadNextAd();
        bannerFocusView.setVisibility(View.VISIBLE);
        logAdEvent();
    }

    // MAX Ad View Listener
    @Override
    public void onAdExpanded(final MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
        logAdEvent();
    }

    /**
     * Builds a fresh MAX banner that replaces the one made in bindViews. It is full width and as
     * tall as the banner height dimension, and is added to adContainer. A second call would add a
     * second view, so showAds calls this only while the current banner has no parent.
     */
    void initMaxBanner() {
        maxAdView = new MaxAdView(getString(R.string.applovin_banner_adId), this);
        maxAdView.setListener(this);
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        maxAdView.setBackgroundColor(getResources().getColor(R.color.transparent));
        adContainer.addView(maxAdView);
    }
    /**
     * Looks up the ad views and makes this activity the listener of both banners. It is called at
     * the end of onCreate, before the first onResume runs showAds.
     */
    void bindViews(){
        adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        bannerFocusView = (LinearLayout) findViewById(R.id.eltaria_bannerFocusView);


        maxAdView = new MaxAdView(getString(R.string.applovin_banner_adId), this);
        maxAdView.setListener(this);


        appLovinAdView = (AppLovinAdView) findViewById(R.id.ad_view);
        appLovinAdView.setAdLoadListener(this);
        appLovinAdView.setAdDisplayListener(this);
        appLovinAdView.setAdViewEventListener(this);
        appLovinAdView.setAdClickListener(this);
    }

    /**
     * Back first closes an open time picker. Otherwise, when this is the only activity in its
     * task, it opens HomeActivity and finishes instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        if (timePickerOpen) {
            timePicker.close();
            timePickerOpen = false;
        } else {
            if (isTaskRoot()) {

                safedk_Activity_startActivity(this, new Intent(this, HomeActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds the places, views and listeners, then searches right away if the intent gave a
     * destination.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = RoutePlannerActivity.this;

        // The intent must carry extras, and whenever a place name is given its lat and lng strings
        // too, since both are read without a null check.
        Bundle extras = getIntent().getExtras();
        String startPlaceName = extras.getString("startPlaceName");
        String startPlaceAddress = extras.getString("startPlaceAddress");
        String startPlaceLat = extras.getString("startPlaceLat");
        String startPlaceLng = extras.getString("startPlaceLng");
        String startPlaceId = extras.getString("startPlaceId");

        String destinationPlaceName = extras.getString("destinationPlaceName");
        String destinationPlaceAddress = extras.getString("destinationAddress");
        String destinationPlaceLat = extras.getString("destinationPlaceLat");
        String destinationPlaceLng = extras.getString("destinationPlaceLng");
        String destinationPlaceId = extras.getString("destinationPlaceId");
        Boolean isMyLocationAvailable = extras.getBoolean("isMyLocationAvailable");

        requestQueue = Volley.newRequestQueue(this);

        timeFormat = DateFormat.is24HourFormat(appContext) ?
                new SimpleDateFormat("HH:mm", Locale.getDefault()) :
                new SimpleDateFormat("hh:mm a", Locale.getDefault());

        AppStorage.log("RoutePlanner My Location:", startPlaceLat + ", " + startPlaceLng);

        // A place is first built from the coordinates with an empty id; a non-empty id then
        // rebuilds it with that id and the parsed coordinates. For example, lat "52.37", lng
        // "4.89" and no id give a place with an empty id. An unparsable lat leaves startLatLng
        // null, and the place is then built only if an id was given.
        if (startPlaceName != null && !startPlaceName.isEmpty()) {
            startPlace = null;
            if (!startPlaceLat.isEmpty() && !startPlaceLng.isEmpty()) {
                try {
                    double latitude = Double.parseDouble(startPlaceLat);
                    double longitude = Double.parseDouble(startPlaceLng);
                    startLatLng = new LatLng(latitude, longitude);
                    startPlace = SavedPlace.createSavedPlace(startPlaceName, startPlaceAddress, "", startLatLng);
                } catch (Exception e) {
                    startLatLng = null;
                }
            }
            if (startPlaceId != null && !startPlaceId.isEmpty()) {
                startPlace = SavedPlace.createSavedPlace(startPlaceName, startPlaceAddress, startPlaceId, startLatLng);
            }
        } else {
            startPlace = null;
        }

        // Same steps as for the start place, on the destination extras.
        if (destinationPlaceName != null && !destinationPlaceName.isEmpty()) {
            destinationPlace = null;
            if (!destinationPlaceLat.isEmpty() && !destinationPlaceLng.isEmpty()) {
                try {
                    double latitude = Double.parseDouble(destinationPlaceLat);
                    double longitude = Double.parseDouble(destinationPlaceLng);
                    destinationLatLng = new LatLng(latitude, longitude);
                    destinationPlace = SavedPlace.createSavedPlace(destinationPlaceName, destinationPlaceAddress, "", destinationLatLng);
                } catch (Exception e) {
                    destinationLatLng = null;
                }
            }

            if (destinationPlaceId != null && !destinationPlaceId.isEmpty()) {
                destinationPlace = SavedPlace.createSavedPlace(destinationPlaceName, destinationPlaceAddress, destinationPlaceId, destinationLatLng);
            }
        } else {
            destinationPlace = null;
        }

        // Captures the place from the intent before any edits, so the picker buttons below can
        // later put it back into either input.
        final SavedPlace myStartPlace = startPlace;
        setContentView(R.layout.activity_route_planner);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        departureDate = null;
        routeResults = new ArrayList<>();


        //----- Get coordinate for location bias -----
        LatLng geoCoordinate;
        // The autocomplete bias is the start coordinate, else the destination coordinate, else a
        // country-wide point read from string resources.
        if (startPlace == null) {
            startLatLng = null;
            if (destinationPlace == null) {
                destinationLatLng = null;
                double countryLat = Double.parseDouble(getString(R.string.lat));
                double countryLng = Double.parseDouble(getString(R.string.lng));
                geoCoordinate = new LatLng(countryLat, countryLng);
            } else {
                geoCoordinate = destinationPlace.getGeoCoordinate();
            }
        } else {
            geoCoordinate = startPlace.getGeoCoordinate();
        }

        final ImageView backButton = (ImageView) findViewById(R.id.backButton);
        final ImageView clearStartButton = (ImageView) findViewById(R.id.clearButton1);
        clearStartButton.setVisibility(View.VISIBLE);
        final ImageView clearDestinationButton = (ImageView) findViewById(R.id.clearButton2);
        clearDestinationButton.setVisibility(View.GONE);
        final ImageView startLocationPickerButton = (ImageView) findViewById(R.id.locationPickerButton1);
        final ImageView destinationLocationPickerButton = (ImageView) findViewById(R.id.locationPickerButton2);
        // Without a current location, both picker buttons show a map marker icon. Both start
        // hidden and only appear when their input is emptied.
        if (!isMyLocationAvailable) {
            startLocationPickerButton.setImageResource(R.drawable.map_marker);
            destinationLocationPickerButton.setImageResource(R.drawable.map_marker);
        }
        startLocationPickerButton.setVisibility(View.GONE);
        destinationLocationPickerButton.setVisibility(View.GONE);
        progressBar = (SmoothProgressBar) findViewById(R.id.routeProgressBar);
        progressBarBackground = findViewById(R.id.routeProgressBarBackground);
        startInput = (AutoCompleteTextView) findViewById(R.id.startLocation);
        // Autocomplete suggestions only appear after four characters have been typed.
        startInput.setThreshold(4);
        if (startPlace != null) {
            startInput.setText(startPlace.getName());
        }
        destinationInput = (AutoCompleteTextView) findViewById(R.id.destination);
        destinationInput.setThreshold(4);
        final LinearLayout getRoutesButton = (LinearLayout) findViewById(R.id.getRoutesButton);
        LinearLayout timeSetupView = (LinearLayout) findViewById(R.id.timeSetupView);
        final TextView departureTimeText = (TextView) findViewById(R.id.departureTimeText);
        final TextView departureDateText = (TextView) findViewById(R.id.departureDateText);
        final View dateTimeSeparator = findViewById(R.id.dateTimeSeparator);

        // One adapter serves both inputs, so a position from either dropdown indexes the same
        // suggestion list.
        final PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(appContext, R.layout.custom_autocomplete_item, geoCoordinate, requestQueue);
        startInput.setAdapter(adapter);
        destinationInput.setAdapter(adapter);
        savedObjectList = (ListView) findViewById(R.id.savedObjectItemList);
        // Touching the saved list hides the keyboard for both inputs; returning false lets the
        // list still handle the touch as a scroll or click.
        savedObjectList.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(startInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(destinationInput.getWindowToken(), 0);
                return false;
            }
        });
        // The saved list adapter and the item click handler below both read this shared store.
        HomeActivity.dataStore = HomeActivity.dataStore == null ? AppStorage.loadSavedObjects(appContext, new Gson()) : HomeActivity.dataStore;
        final SavedObjectsAdapter savedObjectsAdapter = new SavedObjectsAdapter(appContext, HomeActivity.dataStore);
        savedObjectList.setAdapter(savedObjectsAdapter);
        routeResultsView = (ExpandableListView) findViewById(R.id.routeResults);
        final RouteResultsDisplay routeResultsAdapter = new RouteResultsDisplay(this, routeResults);
        routeResultsView.setAdapter(new ExpandableListAdapterWrapper(routeResultsAdapter));

        // With a destination from the intent, the search runs at once with an empty alias and the
        // keyboard stays hidden; otherwise the destination input takes focus.
        if (destinationPlace != null) {
            destinationInput.setText(destinationPlace.getTitle(appContext));
            clearDestinationButton.setVisibility(View.VISIBLE);
            startInput.dismissDropDown();
            destinationInput.dismissDropDown();
            requestRoutes(requestQueue, appContext, routeResultsAdapter, savedObjectsAdapter, "");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // Hide Keyboard
        } else {
            destinationInput.requestFocus();
        }

        savedObjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked position indexes the data store directly, so the list order must
                // match the store's order.
                SavedItem savedItem = HomeActivity.dataStore.get(position);

                // Type 0 carries a place and type 1 a route. A place fills whichever input has
                // focus and is ignored if neither has it. A route fills both inputs and searches
                // at once, saved again under its alias.
                if (savedItem.getObjectType() == 0) {
                    SavedPlace savedPlace = savedItem.getPlace();
                    String label = savedPlace.getLabel(appContext);

                    if (startInput.hasFocus()) {
                        startPlace = savedPlace;
                        startInput.setText(label);
                        startInput.dismissDropDown();
                    } else if (destinationInput.hasFocus()) {
                        destinationPlace = savedPlace;
                        destinationInput.setText(label);
                        destinationInput.dismissDropDown();
                    }
                } else if (savedItem.getObjectType() == 1) {
                    startPlace = savedItem.getRoute().getStartPlace();
                    startInput.setText(startPlace.getName());
                    destinationPlace = savedItem.getRoute().getEndPlace();
                    destinationInput.setText(destinationPlace.getName());
                    startInput.dismissDropDown();
                    destinationInput.dismissDropDown();
                    requestRoutes(requestQueue, appContext, routeResultsAdapter, savedObjectsAdapter, savedItem.getRoute().getAlias());
                }

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        });

        // Tapping either input brings the saved list back in place of the results.
        startInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultsVisibility(View.VISIBLE, View.GONE);
            }
        });

        destinationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultsVisibility(View.VISIBLE, View.GONE);
            }
        });

        // Clearing an input also clears its place, so requestRoutes will not search until a new
        // place is chosen, and it shows the picker button for that input.
        clearStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInput.setText("");
                startInput.requestFocus(); //put cursor here
                startPlace = null;
                clearStartButton.setVisibility(View.GONE);
                startLocationPickerButton.setVisibility(View.VISIBLE);
                setResultsVisibility(View.VISIBLE, View.GONE);
            }
        });

        clearDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destinationInput.setText("");
                destinationInput.requestFocus(); //put cursor
                destinationPlace = null;
                clearDestinationButton.setVisibility(View.GONE);
                destinationLocationPickerButton.setVisibility(View.VISIBLE);
                setResultsVisibility(View.VISIBLE, View.GONE);
            }
        });

        // Both picker buttons restore the place captured from the intent, into the start or
        // destination input. They do nothing if the intent gave no start place.
        startLocationPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myStartPlace != null) {
                    startInput.setText(myStartPlace.getName());
                    startInput.clearFocus();
                    startPlace = myStartPlace;
                    clearStartButton.setVisibility(View.VISIBLE);
                    startLocationPickerButton.setVisibility(View.GONE);
                }
            }
        });

        destinationLocationPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myStartPlace != null) {
                    destinationInput.setText(myStartPlace.getName());
                    destinationInput.clearFocus();
                    destinationPlace = myStartPlace;
                    clearDestinationButton.setVisibility(View.VISIBLE);
                    destinationLocationPickerButton.setVisibility(View.GONE);
                }
            }
        });

        // Picking a suggestion builds the start place with a null id. Unlike a destination pick,
        // this does not start a search.
        startInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // Moves the cursor to the start, so the beginning of a long name stays in view.
                startInput.setSelection(0);

                Place place = adapter.getItem(position);
                if (place != null) {
                    startPlace = SavedPlace.createSavedPlace(place.getDisplayTitle(),
                            place.getFormattedVicinity(),
                            null,
                            place.getLatLng());
                    AppStorage.log("RoutePlanner", "Autocomplete item selected: " + place.getDisplayTitle());
                }
            }
        });

        // A destination pick starts a search at once when both places are complete.
        destinationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //hide keyboard
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                destinationInput.setSelection(0);

                Place place = adapter.getItem(position);
                if (place != null) {

                    destinationPlace = SavedPlace.createSavedPlace(place.getDisplayTitle(),
                            place.getFormattedVicinity(),
                            null,
                            place.getLatLng());
                    AppStorage.log("RoutePlanner", "Autocomplete item selected: " + place.getDisplayTitle());

                    if (SavedPlace.isComplete(startPlace) && SavedPlace.isComplete(destinationPlace)) {
                        requestRoutes(requestQueue, appContext, routeResultsAdapter, savedObjectsAdapter, "");
                    }
                }
            }
        });

        // Any text change, including setText from code, drops startLatLng while startPlace is
        // kept. afterTextChanged shows the picker button when the input becomes empty and the
        // clear button when it is not.
        startInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (startLatLng != null) {
                    startLatLng = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (startInput.length() == 0) {
                    clearStartButton.setVisibility(View.GONE);
                    startLocationPickerButton.setVisibility(View.VISIBLE);
                } else {
                    clearStartButton.setVisibility(View.VISIBLE);
                    startLocationPickerButton.setVisibility(View.GONE);
                }
            }
        });

        // Same handling as the start input, on destinationLatLng and the destination buttons.
        destinationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (destinationLatLng != null) {
                    destinationLatLng = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (destinationInput.length() == 0) {
                    clearDestinationButton.setVisibility(View.GONE);
                    destinationLocationPickerButton.setVisibility(View.VISIBLE);
                } else {
                    clearDestinationButton.setVisibility(View.VISIBLE);
                    destinationLocationPickerButton.setVisibility(View.GONE);
                }
            }
        });

        // Searches with whatever places are set; requestRoutes itself skips the request if either
        // place is incomplete.
        getRoutesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRoutes(requestQueue, appContext, routeResultsAdapter, savedObjectsAdapter, "");
            }
        });

        // The picker is built on the first tap with the three time views. timePickerOpen stops a
        // second tap from displaying it again while it is open.
        timeSetupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timePicker == null) {
                    setupTimePicker(departureTimeText, departureDateText, dateTimeSeparator);
                }
                if (!timePickerOpen) {
                    timePickerOpen = true;
                    timePicker.display();
                }
            }
        });

        // While results show, this button returns to the saved list; otherwise it acts like system
        // back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeResultsView.getVisibility() == View.VISIBLE) {
                    setResultsVisibility(View.VISIBLE, View.GONE);
                } else {
                    onBackPressed();
                }
            }
        });
        // Runs before onResume, whose showAds needs the ad views bound here.
        bindViews();
    }

    /**
     * Stopping the queue ends processing of this activity's route and autocomplete requests.
     */
    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Ad state is checked on every resume, so a change to the premium flag takes effect on return
     * to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdFree()) hideAds(); else showAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored and nothing starts.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
