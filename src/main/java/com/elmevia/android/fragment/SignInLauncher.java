/*
 * Starts WebActivity on the API's login page with a "Sign in" title, plays a slide-in transition
 * and records a Drawer analytics event.
 */
package com.elmevia.android.fragment;

import android.app.Activity;
import android.content.Intent;

import com.elmevia.android.activity.WebActivity;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.io.ApiClient;
import com.elmevia.android.util.Analytics;

/**
 * Opens the sign-in page; the page reports the user through WebActivity's login bridge.
 */
class SignInLauncher {

    static void launch(Activity activity) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", "Sign in");
        // The URL is ApiClient.baseUrl read at call time, followed by "/login".
        intent.putExtra("url", ApiClient.baseUrl + "/login");
        activity.startActivity(intent);
        // overridePendingTransition must come right after startActivity to apply to that
        // transition.
        activity.overridePendingTransition(R.anim.slide_right_enter, R.anim.fade_leave);
        Analytics.trackEvent("Drawer", "Sign in selected");
    }
}
