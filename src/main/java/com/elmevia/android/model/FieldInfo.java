/*
 * Parses one field definition from the topic JSON into public settings for its label, unit, number
 * formatting and scale. Every key is optional. Strings default to empty, title falls back to name,
 * unit_position falls back to "auto", and numbers and flags default to 0 or false.
 */
package com.elmevia.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How one listing field is labelled, formatted and drawn. Data type 2 and 5 are numbers, 4 an image.
 */
public class FieldInfo {
    public String key;
    public String name;
    public String title;
    public String prefix;
    public String unit;
    public String unitPosition;
    public String displayType;
    public String visualType;
    public String valueType;
    public String scaleType;
    public float[] scale;
    public int scalePrecision;
    public int precision;
    public boolean useCommas;
    private int dataType;

    public FieldInfo(JSONObject json) {
        key = json.optString("key");
        name = json.optString("name");
        title = json.optString("title", name);
        // isNull is checked first, so a missing key and an explicit JSON null both give null
        // rather than the text "null".
        prefix = json.isNull("prefix") ? null : json.optString("prefix");
        unit = json.isNull("unit") ? null : json.optString("unit");
        unitPosition = json.optString("unit_position", "auto");
        displayType = json.optString("display_type");
        visualType = json.optString("visual_type");
        valueType = json.optString("value_type");
        scaleType = json.optString("scale_type");
        JSONArray scaleJson = json.optJSONArray("scale");
        // The scale takes the JSON array's length, and entries that are not numbers become 0. For
        // example, [1, "x", 3.5] gives {1, 0, 3.5}, and a missing scale gives an empty array.
        scale = new float[scaleJson == null ? 0 : scaleJson.length()];
        for (int i = 0; i < scale.length; i++) {
            scale[i] = (float) scaleJson.optDouble(i, 0);
        }
        scalePrecision = json.optInt("scale_precision");
        precision = json.optInt("precision");
        useCommas = json.optBoolean("commas");
        dataType = json.optInt("data_type");
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Returns the same value as getDataType.
     */
    public int getType() {
        return dataType;
    }
}
