/*
 * Holds one search suggestion row, read from a server JSON object and written back out with the
 * same keys. fromJsonArray turns a results array into a list. Callers such as the chips lookup
 * keep only the listing rows. fromHistory is not part of the JSON, so it has to be set by the
 * caller after parsing.
 */
package com.elmevia.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One search suggestion row. Type 4 is a listing (opens its detail); type 5 is the footer row,
 * which the no-arg constructor makes as the "no results" placeholder.
 */
public class SearchSuggestion {
    /**
     * The default of 5 holds only for the no-arg constructor; the JSON constructor sets type to 0
     * when "type" is missing.
     */
    public int type = 5;
    public int appId;
    // the listing id for type 4
    public int listingId;
    public String name = "";
    public String url = "";
    public String imageUrl = "";
    public String label = "";
    public String header = "";
    public boolean fromHistory;

    public SearchSuggestion() {
    }

    /**
     * Missing keys give 0 for the numbers and an empty string for the texts, because of optInt and
     * optString.
     */
    public SearchSuggestion(JSONObject json) {
        type = json.optInt("type");
        appId = json.optInt("app_id");
        listingId = json.optInt("listing_id");
        name = json.optString("name");
        url = json.optString("url");
        imageUrl = json.optString("img");
        label = json.optString("label");
        header = json.optString("header");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("app_id", appId).put("listing_id", listingId).put("name", name)
                .put("url", url).put("img", imageUrl).put("label", label).put("header", header);
    }

    /**
     * A null array gives an empty list, and entries that are not objects are skipped, so the
     * result may be shorter than the array.
     */
    public static ArrayList<SearchSuggestion> fromJsonArray(JSONArray array) {
        ArrayList<SearchSuggestion> suggestions = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    suggestions.add(new SearchSuggestion(json));
                }
            }
        }
        return suggestions;
    }
}
