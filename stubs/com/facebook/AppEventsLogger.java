/*
 * Stand-in for com.facebook.AppEventsLogger (old Facebook SDK), not the real library: no network, only logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "activateApp " + applicationId);
    }
}
