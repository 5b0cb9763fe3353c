package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

/** Stand-in for Facebook Audience Network's AdSettings: logs the data processing options it is given. */
public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
        // This only logs; Audience Network applies these options to its later ad requests.
        Log.d("AdSettings", "data processing options " + Arrays.toString(options));
    }
}
