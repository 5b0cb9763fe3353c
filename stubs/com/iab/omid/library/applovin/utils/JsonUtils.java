package com.iab.omid.library.applovin.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** Stand-in for the measurement SDK's JSON helper: sameState tells whether two states hold the same data. */
public class JsonUtils {
    public static boolean sameState(JSONObject first, JSONObject second) {
        if (first == null || second == null) {
            return first == second;
        }
        return same(first, second);
    }

    private static boolean same(Object first, Object second) {
        if (first instanceof JSONObject && second instanceof JSONObject) {
            JSONObject x = (JSONObject) first;
            JSONObject y = (JSONObject) second;
            if (x.length() != y.length()) {
                return false;
            }
            for (Iterator<String> keys = x.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!y.has(key) || !same(x.opt(key), y.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (first instanceof JSONArray && second instanceof JSONArray) {
            JSONArray x = (JSONArray) first;
            JSONArray y = (JSONArray) second;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!same(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        return first == null ? second == null : first.equals(second);
    }
}
