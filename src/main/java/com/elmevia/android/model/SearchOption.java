/*
 * Parses one topic entry. id and label are required and throw JSONException when absent; title
 * falls back to label and iconUrl to null.
 */
package com.elmevia.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One topic (app) offered by the synced config.
 */
public class SearchOption {
    public int id;
    public String label;
    public String title;
    public String iconUrl;

    public SearchOption(JSONObject json) throws JSONException {
        id = json.getInt("id");
        label = json.getString("label");
        title = json.optString("title", label);
        iconUrl = json.optString("icon_url", null);
    }
}
