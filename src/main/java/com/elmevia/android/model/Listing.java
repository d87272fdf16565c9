package com.elmevia.android.model;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One listing row: id, link, image and its field values keyed by FieldInfo.key.
 */
public class Listing {
    public int id;
    public String name;
    public String link;
    public String imageUrl;
    public Map<String, String> values = new LinkedHashMap<>();

    /**
     * name and imageUrl fall back to the values of titleField and imageField.
     */
    public Listing(JSONObject json, String titleField, String imageField) {
        id = json.optInt("id");
        link = json.optString("url");
        JSONObject valuesJson = json.optJSONObject("values");
        if (valuesJson != null) {
            Iterator<String> keys = valuesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, valuesJson.optString(key));
            }
        }
        name = json.optString("name", titleField != null && values.containsKey(titleField) ? values.get(titleField) : "");
        imageUrl = json.optString("img", imageField != null && values.containsKey(imageField) ? values.get(imageField) : "");
    }

    public String getProductName() {
        return name;
    }
}
