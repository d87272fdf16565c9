package com.elmevia.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elmevia.android.activity.DetailActivity;
import com.elmevia.android.activity.MainActivity;

/**
 * Opens what a home card links to.
 */
class UrlHelper {

    // Same extras as AppUtils.openDetail, with the listing's own url.
    static void openHomeListingUrl(Context context, String url, String appName, int appId, int listingId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("listingId", listingId);
        intent.putExtra("url", url);
        intent.putExtra("title", appName);
        context.startActivity(intent);
    }

    // DetailActivity reads app://dd/<appId>/<listingId> links and loads any other url as it is.
    static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    static void openTopic(Context context, int appId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", "topic");
        intent.putExtra("appId", appId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
