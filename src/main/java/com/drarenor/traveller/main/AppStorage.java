/*
 * Keeps app data in one private SharedPreferences file and builds the GET URLs for direction and
 * place searches. Both URL builders add a time string and a numeric key from computeRequestKey,
 * which parses that time with the shared UTC format. Saved places are stored as one Gson JSON
 * string: buildAndSaveSavedObjects and saveSavedObjects write it, and loadSavedObjects reads it
 * back, with home expected first and work second. Transit map rows come from a bundled CSV asset,
 * and both loaders filter it with the same row test. A session count and the last ad display time
 * are kept beside them.
 */
package com.drarenor.traveller.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.drarenor.traveller.main.saved.PlaceType;
import com.drarenor.traveller.main.saved.SavedItem;
import com.drarenor.traveller.main.saved.SavedObjectList;
import com.drarenor.traveller.main.saved.SavedPlace;
import com.drarenor.traveller.main.transit.TransitMapInfo;
import com.drarenor.traveller.main.departures.timetable.TimetableUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as a data storage proxy between the app and SharedPreferences,
 * and builds the request URLs used by the app.
 */
public class AppStorage {
    static {
        new SimpleDateFormat("hh:mma", Locale.getDefault());
    }

    /**
     * Name of the private preferences file behind getPreferences. Every key in this class (session
     * count, saved objects, ad time) lives in it, so renaming it makes stored data unreachable.
     */
    private static final String dataPref = "drarenor";

    /**
     * Appends query parameters to the given url, which must already end where parameters can
     * start, since nothing is inserted before "lat=". Start goes as lat/lon and end as lat1/lon1,
     * arrival is passed through unchanged, and the key is the request key joined by "_" to the
     * date's epoch milliseconds.
     */
    public static String buildDirectionsUrl(String url, LatLng start, LatLng end, Date date, int arrival) {
        String formattedDate = TimetableUtils.formatDate(date);
        String city = "";

        // computeRequestKey parses this string with the UTC pattern "yyyy-MM-dd'T'HH:mm:ss", so if
        // TimetableUtils.formatDate yields another layout the key falls back to 1.
        long reqKey = AppStorage.computeRequestKey(start.latitude, start.longitude, formattedDate);

        url += "lat=" + start.latitude + "&lon=" + start.longitude
                + "&lat1=" + end.latitude + "&lon1=" + end.longitude + "&time="
                + formattedDate + "&key=" + reqKey + "_" + date.getTime() + "&city="
                + city + "&lang="
                + Locale.getDefault().getLanguage() + "&arrival=" + arrival;

        return url;
    }

    /**
     * Chooses a parser from the timestamp's shape: "7:05 PM" gives "hh:mm a", "7:05pm" gives
     * "hh:mma", and "19:05" or null gives 24-hour "HH:mm".
     */
    public static SimpleDateFormat getTimeFormat(String timeStamp) {
        if (isAmPm(timeStamp)) {
            if (timeStamp.contains(" ")) {
                return new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }

            return new SimpleDateFormat("hh:mma", Locale.getDefault());
        } else {
            return new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
    }
    /**
     * Parses timeStamp as "yyyy-MM-dd'T'HH:mm:ss" in UTC, then computes timeMillis * sum * lat /
     * lng left to right in long arithmetic. Any exception is printed and 1 is returned instead,
     * for example a ParseException from an unreadable timestamp, or division by zero when the
     * longitude truncates to 0.
     */
    public static long computeRequestKey(double latitude, double longitude, String timeStamp) {
        Date curDate = new Date();

        // Get Calendar object set to the date and time of the given Date object
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);

        // clear the milliseconds field
        cal.clear(Calendar.MILLISECOND);

        curDate = cal.getTime();

        try {
            curDate = getUtcDateFormat().parse(timeStamp);
            long timeMillis = curDate.getTime();
            char[] letters = "".toCharArray();

            // sum starts at 1 and adds the character code of each entry in letters, and the key is
            // multiplied by it.
            int sum = 1;
            for (char letter : letters) {
                sum += letter;
            }
            // Coordinates are scaled by 10^7 and truncated, so latitude 51.5 becomes 515000000 and
            // anything finer than 10^-7 degree is dropped.
            long lat = (long) (latitude * 10000000d);
            long lng = (long) (longitude * 10000000d);
            return timeMillis * sum * lat / lng;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Stamps the current time in UTC, so each call gets a fresh time and key. Only chars is
     * URI-encoded as the query; the coordinates and time are appended as they are. As with
     * buildDirectionsUrl, url must already accept parameters.
     */
    public static String buildPlaceSearchUrl(String url, CharSequence chars, LatLng location) {
        Date curDate = new Date();

        String city = "";

        String formattedDate = getUtcDateFormat().format(curDate);

        long reqKey = AppStorage.computeRequestKey(location.latitude, location.longitude, formattedDate);
        url += "lat=" + location.latitude + "&lon=" + location.longitude
                + "&time=" + formattedDate + "&key=" + reqKey + "&city="
                + city + "&query=" + Uri.encode(String.valueOf(chars));
        return url;
    }

    /**
     * Returns 0 until incrementSessionCount has run at least once.
     */
    public static int getSessionCount(Context context) {
        return getPreferences(context).getInt("session_count", 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(dataPref, Context.MODE_PRIVATE);
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps mutable parse state and
     * is not thread-safe. The UTC zone keeps formatted and parsed times independent of the
     * device's time zone.
     */
    private static DateFormat getUtcDateFormat() {
        final String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    /**
     * Any "a" or "p" anywhere in the string, in either case, counts as 12-hour; null counts as
     * 24-hour.
     */
    private static boolean isAmPm(String timeStamp) {
        return timeStamp != null && (timeStamp.toLowerCase().contains("a") || timeStamp.toLowerCase().contains("p"));
    }

    public static void incrementSessionCount(Context context) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Reads the stored value and writes it back plus one. apply updates memory at once and
        // writes to disk in the background.
        editor.putInt("session_count", getSessionCount(context) + 1);
        editor.apply();
    }

    /**
     * Shows a toast, then opens the system share chooser with text as plain text. Any exception
     * while building or starting it is swallowed, so the toast may be the only visible effect.
     */
    public static void shareText(Context context, String text) {
        Toast.makeText(context, "Please wait...", Toast.LENGTH_SHORT).show();
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(sharingIntent, null);

            // NEW_TASK lets the chooser start even when context is not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeStartActivity(context, chooser);
        } catch (Exception e) {
        }
    }

    /**
     * Splits seconds into days, hours and minutes, rounds more than 30 leftover seconds up by one
     * minute, and omits zero parts. Example: 3700 s is 1 hr, 1 min and 40 s, which gives "1 hr 2
     * mins"; 45 s gives "1 mins"; -1 and 0 both give "".
     */
    public static String formatDuration(int durationInSecs) {
        if (durationInSecs == -1)
            return "";

        int days = durationInSecs / (60 * 60 * 24);
        int hours = (durationInSecs % (60 * 60 * 24)) / (60 * 60);
        int mins = (durationInSecs % (60 * 60)) / 60;


        if (durationInSecs % 60 > 30)
            mins++;

        return (days > 0 ? days + " day " : "") +
                (hours > 0 ? hours + " hr " : "") +
                (mins > 0 ? mins + " mins" : "");
    }

    // ---- start of status logic
    static boolean isLocationEnabled(Context context) {
        // From KitKat the single LOCATION_MODE setting is read. If the setting is missing, the
        // mode stays OFF and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(
                        context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE
                );

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);

        } else {
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED
            );

            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Only position 0 is checked: it must be a place item (object type 0) whose place type is
     * HOME, otherwise null. This matches the order buildAndSaveSavedObjects writes.
     */
    static SavedPlace getHome(SavedObjectList savedObjectList) {
        if (savedObjectList != null && savedObjectList.size() > 0
                && savedObjectList.get(0).getObjectType() == 0
                && savedObjectList.get(0).getPlace().getPlaceType() == PlaceType.HOME) {
            return savedObjectList.get(0).getPlace();
        }
        return null;
    }

    /**
     * Work may sit at position 0 (no home saved) or position 1 (after home); at any other position
     * it is not found and null is returned.
     */
    static SavedPlace getWork(SavedObjectList savedObjectList) {
        if (savedObjectList != null && savedObjectList.size() > 0
                && savedObjectList.get(0).getObjectType() == 0
                && savedObjectList.get(0).getPlace().getPlaceType() == PlaceType.WORK) {
            return savedObjectList.get(0).getPlace();
        }
        if (savedObjectList != null && savedObjectList.size() > 1
                && savedObjectList.get(1).getObjectType() == 0
                && savedObjectList.get(1).getPlace().getPlaceType() == PlaceType.WORK) {
            return savedObjectList.get(1).getPlace();
        }

        return null;
    }

    /**
     * Keeps only home and work from originalList, in that order, and drops every other item. The
     * result is saved under StoredSavedObjectData and returned; a null originalList yields an
     * empty list that is still saved.
     */
    public static SavedObjectList buildAndSaveSavedObjects(Context context,
                                                           SavedObjectList originalList) {
        SavedPlace home = getHome(originalList);
        SavedPlace work = getWork(originalList);

        SavedObjectList newList = new SavedObjectList();
        if (home != null) {
            newList.add(SavedItem.ofPlace(home));
        }
        if (work != null) {
            newList.add(SavedItem.ofPlace(work));
        }
        Gson gson = new Gson();
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String json = gson.toJson(newList);
        editor.putString("StoredSavedObjectData", json);
        editor.apply();

        return newList;
    }

    /**
     * A missing key reads as "", which Gson turns into null, so an empty list comes back.
     * Malformed JSON makes fromJson throw to the caller.
     */
    static SavedObjectList loadSavedObjects(Context context, Gson gson) {
        String serializedList = getPreferences(context).getString(
                "StoredSavedObjectData", "");
        SavedObjectList original = gson.fromJson(
                serializedList, SavedObjectList.class);
        return original != null ? original : new SavedObjectList();
    }

    /**
     * Overwrites the same key that loadSavedObjects reads, replacing the whole stored list.
     */
    public static void saveSavedObjects(Context context, SavedObjectList newList) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(newList);
        editor.putString("StoredSavedObjectData", json);
        editor.apply();
    }

    /**
     * Reads TransitMapData.csv from assets and adds one TransitMapInfo per accepted row under the
     * row's raw country column, keeping file order within each key. An IOException stops reading
     * and returns the rows gathered so far.
     */
    public static Multimap<String, TransitMapInfo> loadTransitMapsByCountry(Context context) {
        Multimap<String, TransitMapInfo> maps = LinkedListMultimap.create();
        ArrayList<TransitMapInfo> downloadedMaps = new ArrayList<>();
        try {

            com.csvreader.CsvReader reader = new com.csvreader.CsvReader(
                    new InputStreamReader(context.getAssets().open("TransitMapData.csv")));

            reader.readHeaders();
            while (reader.readRecord()) {
                // A row is skipped if map_url is empty, invalid or not http/https, or if
                // file_source is "online" with file_type "svg" or "pdf". loadTransitMaps repeats
                // this exact test, so change both together.
                if (reader.get(
                        "map_url").isEmpty() || !URLUtil.isValidUrl(reader.get("map_url")) ||
                        !(((URLUtil.isHttpUrl(reader.get("map_url")) ||
                                URLUtil.isHttpsUrl(reader.get("map_url"))) &&
                        !(reader.get("file_source").equals("online") && (reader.get("file_type").equals("svg") ||
                                reader.get("file_type").equals("pdf")))))) {
                    continue;
                }

                // A map counts as downloaded when file_name exists as a regular file in the app's
                // external files directory.
                File file = new File(context.getExternalFilesDir(""), reader.get("file_name"));
                // The country column is used as a region code: Locale turns it into a display name
                // in the device language, while the multimap key stays the raw code.
                TransitMapInfo transitMapInfo = TransitMapInfo.createTransitMapInfo(
                        new Locale("",  reader.get("country")).getDisplayCountry(), reader.get("file_name"),
                        reader.get("file_source"), reader.get("file_type"), reader.get("display_name"),
                        reader.get("agency"), reader.get("map_url"), reader.get("agency_url"),
                        file.isFile());

                log("TransitNetworkMap", transitMapInfo.toString());
                maps.put(reader.get("country"), transitMapInfo);
                if (file.isFile()) {
                    downloadedMaps.add(transitMapInfo);
                }
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return maps;
    }

    /**
     * Uses the same CSV and row test as loadTransitMapsByCountry, but returns only maps whose file
     * is already on disk, as a flat list in file order.
     */
    public static ArrayList<TransitMapInfo> loadTransitMaps(Context context) {
        ArrayList<TransitMapInfo> maps = new ArrayList<>();

        try {

            com.csvreader.CsvReader reader = new com.csvreader.CsvReader(
                    new InputStreamReader(context.getAssets().open("TransitMapData.csv")));

            reader.readHeaders();
            while (reader.readRecord()) {
                if (reader.get(
                        "map_url").isEmpty() || !URLUtil.isValidUrl(reader.get("map_url")) ||
                            !(((URLUtil.isHttpUrl(reader.get("map_url")) ||
                                    URLUtil.isHttpsUrl(reader.get("map_url"))) &&
                        !(reader.get("file_source").equals("online") && (reader.get("file_type").equals("svg") ||
                                    reader.get("file_type").equals("pdf")))))) {
                    continue;
                }

                File file = new File(context.getExternalFilesDir(""), reader.get("file_name"));
                TransitMapInfo transitMapInfo = TransitMapInfo.createTransitMapInfo(
                        new Locale("",  reader.get("country")).getDisplayCountry(), reader.get("file_name"),
                        reader.get("file_source"), reader.get("file_type"), reader.get("display_name"),
                        reader.get("agency"), reader.get("map_url"), reader.get("agency_url"),
                        file.isFile());

                if (file.isFile()) {
                    maps.add(transitMapInfo);
                }
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return maps;
    }

    // ------ ad scheduling info
    public static Long getAdDisplayTime(Context context) {
        // 0 means no ad display time has been saved yet.
        return getPreferences(context).getLong("adDisplayTime", 0);
    }

    /**
     * Stores the current time in epoch milliseconds, the value that getAdDisplayTime returns.
     */
    public static void saveAdDisplayTime(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        Date date = new Date();
        editor.putLong("adDisplayTime", date.getTime());
        editor.apply();
    }

    // make this a no-op
    public static void log(String tag, String message) {
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK on the intent, as
        // shareText sets.
        context.startActivity(intent);
    }
}
