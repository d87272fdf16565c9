package com.elmevia.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The config from the last sync (request 19): the topics offered. It is kept in
 * SharedPreferences, so a synced app starts with it.
 */
public class AppConfig {
    public List<SearchOption> searchOptions = new ArrayList<>();

    private final SharedPreferences prefs;
    private boolean synced;

    public AppConfig(Context context) {
        prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        String saved = prefs.getString("sync", null);
        if (saved != null) {
            try {
                load(new JSONObject(saved));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * Applies a sync reply body ({"data": {...}}) and stores it. Returns false, changing
     * nothing, when it can't be read.
     */
    public boolean update(String results) {
        try {
            JSONObject data = new JSONObject(results).getJSONObject("data");
            load(data);
            prefs.edit().putString("sync", data.toString()).apply();
            return true;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void load(JSONObject data) throws JSONException {
        JSONArray apps = data.getJSONArray("apps");
        List<SearchOption> options = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            options.add(new SearchOption(apps.getJSONObject(i)));
        }
        // Same list object, so holders of it see the new topics.
        searchOptions.clear();
        searchOptions.addAll(options);
        synced = true;
    }
}
