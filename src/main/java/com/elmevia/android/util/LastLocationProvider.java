/*
 * Each getter reads one fixed key with a default for the unset case, and each setter writes it
 * with apply(), which updates memory at once and disk later. Getter and setter pairs share literal
 * key names, so renaming one side breaks the pair. Recent search suggestions are stored as one
 * JSON array string, newest first, capped at MAX_RECENTS.
 */
package com.elmevia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.preference.PreferenceManager;

import com.elmevia.android.model.SearchSuggestion;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Static access to the small values the app keeps between runs in the default SharedPreferences.
 */
public class LastLocationProvider {

    // The config is synced again after this long.
    private static final long SYNC_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * saveRecentSuggestion keeps at most this many entries, the new one included.
     */
    private static final int MAX_RECENTS = 10;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getSavedEmail(Context context) {
        // Empty string when no email was ever saved.
        return prefs(context).getString("email", "");
    }

    public static void saveEmail(Context context, String email) {
        prefs(context).edit().putString("email", email).apply();
    }

    public static boolean shouldRefreshSync(Context context) {
        // An unset sync_time reads as 0, so a first run always refreshes. Saved at t and checked
        // at t plus 25 hours gives 90,000,000 ms, which is more than 86,400,000, so the result is
        // true.
        return System.currentTimeMillis() - prefs(context).getLong("sync_time", 0) > SYNC_INTERVAL;
    }

    public static void saveSyncTime(Context context) {
        prefs(context).edit().putLong("sync_time", System.currentTimeMillis()).apply();
    }

    public static String getRefreshToken(Context context) {
        // Null when no token was ever saved.
        return prefs(context).getString("refresh_token", null);
    }

    public static void saveRefreshToken(Context context, String token) {
        prefs(context).edit().putString("refresh_token", token).apply();
    }

    public static int getUserId(Context context) {
        // 0 when no user id was ever saved.
        return prefs(context).getInt("user_id", 0);
    }

    public static void saveUserId(Context context, int userId) {
        prefs(context).edit().putInt("user_id", userId).apply();
    }

    /**
     * The address stored under address_* (lat, lng, locality, postal code), or null.
     */
    public static Address getLastAddress(Context context) {
        SharedPreferences p = prefs(context);
        // Only the latitude key decides whether an address exists; the other fields fall back to 0
        // or null.
        if (!p.contains("address_lat")) {
            return null;
        }
        Address address = new Address(Locale.getDefault());
        // Coordinates are read as floats, so they keep only float precision.
        address.setLatitude(p.getFloat("address_lat", 0));
        address.setLongitude(p.getFloat("address_lng", 0));
        address.setLocality(p.getString("address_locality", null));
        address.setPostalCode(p.getString("address_postal_code", null));
        return address;
    }

    /**
     * Newest first, each marked fromHistory.
     */
    public static ArrayList<SearchSuggestion> getRecentSuggestions(Context context) {
        ArrayList<SearchSuggestion> recents = new ArrayList<>();
        try {
            // With nothing saved the default "[]" yields an empty list; on a JSONException recents
            // stays the empty list created above.
            recents = SearchSuggestion.fromJsonArray(new JSONArray(prefs(context).getString("recent_suggestions", "[]")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (SearchSuggestion suggestion : recents) {
            // Every entry read back here counts as history, whatever it was when saved.
            suggestion.fromHistory = true;
        }
        return recents;
    }

    /**
     * Puts the suggestion first, dropping an earlier copy of it and the oldest past the limit.
     */
    public static void saveRecentSuggestion(Context context, SearchSuggestion suggestion) {
        // The new suggestion goes in first, so it always becomes the newest entry.
        JSONArray saved = new JSONArray();
        try {
            saved.put(suggestion.toJson());
            for (SearchSuggestion recent : getRecentSuggestions(context)) {
                // An earlier copy matches on type, appId, listingId and label. With 10 saved and
                // no copy, the result is new plus the 9 newest old ones. If the copy is third, it
                // is skipped and the other 9 all stay.
                if (saved.length() < MAX_RECENTS && !(recent.type == suggestion.type && recent.appId == suggestion.appId
                        && recent.listingId == suggestion.listingId && recent.label.equals(suggestion.label))) {
                    saved.put(recent.toJson());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Whatever was added before a JSONException is still written.
        prefs(context).edit().putString("recent_suggestions", saved.toString()).apply();
    }

    public static int getLastAppId(Context context) {
        // 0 when no app id was ever saved.
        return prefs(context).getInt("app_id", 0);
    }

    public static void saveAppId(Context context, int appId) {
        prefs(context).edit().putInt("app_id", appId).apply();
    }

    public static int getStoryClickCount(Context context) {
        return prefs(context).getInt("story_clicks", 0);
    }

    public static void saveStoryClick(Context context) {
        // Reads the count, starting from 0, and stores it plus one.
        prefs(context).edit().putInt("story_clicks", getStoryClickCount(context) + 1).apply();
    }
}
