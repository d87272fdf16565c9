package com.elmevia.android.model;

import org.json.JSONObject;

/**
 * A sort choice of a topic. An empty key has no direction.
 */
public class SortOption {
    public String key;
    public String label;
    public String ascendingText;
    public String descendingText;

    public SortOption(JSONObject json) {
        key = json.optString("key");
        label = json.optString("label");
        ascendingText = json.optString("ascending_text");
        descendingText = json.optString("descending_text");
    }

    @Override
    public String toString() {
        return label;
    }
}
