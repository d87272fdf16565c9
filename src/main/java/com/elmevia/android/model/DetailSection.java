/*
 * Builds a titled section from JSON and makes it Parcelable by writing the title and the JSON text
 * of its cards array. Reading back parses that text again, so a section can travel through a
 * Bundle or Intent.
 */
package com.elmevia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled section of a detail or compare page; cards are the components it shows.
 */
public class DetailSection implements Parcelable {
    public String title;
    public JSONArray cards;

    public DetailSection(JSONObject json) throws JSONException {
        // A missing title becomes an empty string. Cards that are missing or not an array stay
        // null.
        title = json.optString("title");
        cards = json.optJSONArray("cards");
    }

    private DetailSection(Parcel in) {
        title = in.readString();
        // The read order must match writeToParcel: the title first, then the cards string.
        String json = in.readString();
        try {
            cards = json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Null cards are written as a null string, so the Parcel constructor can restore null.
        dest.writeString(cards == null ? null : cards.toString());
    }

    public static final Creator<DetailSection> CREATOR = new Creator<DetailSection>() {
        @Override
        public DetailSection createFromParcel(Parcel in) {
            return new DetailSection(in);
        }

        @Override
        public DetailSection[] newArray(int size) {
            return new DetailSection[size];
        }
    };
}
