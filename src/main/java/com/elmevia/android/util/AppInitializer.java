package com.elmevia.android.util;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;

/**
 * One-time start-up work of the application, and test events for the notification settings.
 */
public class AppInitializer {

	public static void initialize(Context context) {
		if (FtbApplication.isInitialized()) return;
		// Settings that were never changed get the defaults from the settings screen.
		PreferenceManager.setDefaultValues(context, R.xml.settings, false);
		FtbApplication.markInitialized();
	}

	public static void logTestEvent(Context context, String eventName) {
		Analytics.trackEvent("Test", eventName, FtbApplication.sessionId);
	}
}
