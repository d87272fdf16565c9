/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4), not the real library:
 * hits are written to the log, never sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final boolean dryRun;

    Tracker(String trackingId, boolean dryRun) {
        this.dryRun = dryRun;
        params.put("&tid", trackingId);
    }

    public void setSessionTimeout(long sessionTimeout) {
        params.put("&sto", String.valueOf(sessionTimeout));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        params.put("&aid", String.valueOf(enabled));
    }

    /**
     * This stub only stores the flag as a parameter, while the real tracker then sends a screen
     * view for each activity started.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        params.put("&aat", String.valueOf(enabled));
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.d("GAv4", (dryRun ? "dry run " : "") + all);
    }
}
