/*
 * Stand-in for com.google.android.gms.appindexing.AppIndex (Google app indexing), not the real library:
 * indexes nothing, only logs the actions started and ended.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient apiClient, Action action) {
            Log.d("AppIndex", "start " + action);
        }

        @Override
        public void end(GoogleApiClient apiClient, Action action) {
            Log.d("AppIndex", "end " + action);
        }
    };

    private AppIndex() {
    }
}
