/*
 * A review with two constructors: one reads JSON and derives stars from the score, the other takes
 * stars and derives rating. Either way the two values stay consistent.
 */
package com.elmevia.android.model;

import org.json.JSONObject;

/**
 * A user or expert review. rating is 0-5; stars is the same as a 0-1 fraction.
 */
public class Review {
    public boolean expert;
    public String ratingType = "";
    public String ratingValue = "";
    public String title = "";
    public String content = "";
    public String author = "";
    public double rating;
    public float stars;

    public Review(JSONObject json, boolean expert) {
        this.expert = expert;
        // A null json leaves every string empty and both scores at 0.
        if (json != null) {
            ratingType = json.optString("rating_type");
            ratingValue = json.optString("rating_value");
            title = json.optString("title");
            content = json.optString("content");
            author = json.optString("author");
            // The JSON "stars" key holds the 0-5 score. A value of 4 gives rating 4.0 and stars
            // 0.8.
            rating = json.optDouble("stars", 0);
            stars = (float) rating / 5;
        }
    }

    public Review(String title, String content, String author, float stars) {
        this.title = title;
        this.content = content;
        this.author = author;
        this.stars = stars;
        // stars 0.8 gives rating 4.0. ratingType and ratingValue stay empty.
        this.rating = stars * 5;
    }
}
