/*
 * Sends screen names, screen views and events to the one tracker returned by
 * FtbApplication.getTracker(). A screen name set on the tracker stays in place for later hits. So
 * the name set by any trackScreen overload also labels events that trackEvent sends afterwards,
 * until another name is set.
 */
package com.elmevia.android.util;

import android.app.Activity;

import com.elmevia.android.application.FtbApplication;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Google Analytics wrapper over the application tracker.
 */
public class Analytics {
	/**
	 * Event category shared by callers of trackEvent; the two actions below are used with it.
	 */
	public static final String SRP_CATEGORY = "Srp";
	public static final String CLICKED_ON_HEADER = "Clicked on header";
	public static final String SELECTED_FROM_TOP3 = "Selected from top 3";

	/**
	 * Names the screen that the following hits belong to, without sending a screen view.
	 */
	public static void trackScreen(Activity activity, String screenName) {
		FtbApplication.getTracker().setScreenName(screenName);
	}

	/**
	 * Sets the name and then sends a screen view, so the hit carries this name.
	 */
	public static void trackScreen(String screenName) {
		FtbApplication.getTracker().setScreenName(screenName);
		FtbApplication.getTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void trackScreen(String screenName, String searchData) {
		FtbApplication.getTracker().setScreenName(screenName);
		// The search data travels as custom dimension index 1 of the screen view hit.
		FtbApplication.getTracker().send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, searchData).build());
	}

	public static void trackEvent(String category, String action) {
		FtbApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
	}

	/**
	 * Same event as the two-argument form, with a label added.
	 */
	public static void trackEvent(String category, String action, String label) {
		FtbApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
}
