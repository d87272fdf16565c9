/*
 * Stand-in for com.google.android.gms.appindexing.AppIndexApi (Google app indexing), not the real library.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    void start(GoogleApiClient apiClient, Action action);

    void end(GoogleApiClient apiClient, Action action);
}
