/*
 * Stand-in for com.google.android.gms.appindexing.Action (Google app indexing), not the real library.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    final String type;
    final String title;
    final Uri webUrl;
    final Uri appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String actionType, String objectName, Uri objectId, Uri objectAppUri) {
        return new Action(actionType, objectName, objectId, objectAppUri);
    }

    @Override
    public String toString() {
        return type + " " + title + " " + webUrl + " " + appUri;
    }
}
