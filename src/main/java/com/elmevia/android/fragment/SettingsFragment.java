/*
 * Shows the preference screen from the settings XML and reacts to two notification toggles by
 * subscribing or unsubscribing a messaging topic and logging analytics. The change listener is
 * registered in onResume and removed in onPause, so changes are seen only while the screen is
 * resumed.
 */
package com.elmevia.android.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.messaging.TopicSubscriptions;
import com.elmevia.android.util.AppInitializer;
import com.elmevia.android.util.Analytics;

public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause; each resume registers again.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only these two keys are handled and others are ignored. getBoolean defaults to false, so
		// a missing value counts as off. The story toggle also logs the same test event in both
		// branches.
		if (key.equals("notifications_story")) {
			if (sharedPreferences.getBoolean(key, false)) {
				AppInitializer.logTestEvent(getContext(), "notif_story_test");
				TopicSubscriptions.subscribe("stories");
				Analytics.trackEvent("Notifications", "Story notifications settings on");
				Analytics.trackEvent("Notifications", "notification on", key);
			} else {
				AppInitializer.logTestEvent(getContext(), "notif_story_test");
				TopicSubscriptions.unsubscribe("stories");
				Analytics.trackEvent("Notifications", "Story notifications settings off");
				Analytics.trackEvent("Notifications", "notification off", key);
			}
		} else if (key.equals("notifications_general")) {
			if (sharedPreferences.getBoolean(key, false)) {
				TopicSubscriptions.subscribe("general");
				Analytics.trackEvent("Notifications", "notification on", key);
			} else {
				TopicSubscriptions.unsubscribe("general");
				Analytics.trackEvent("Notifications", "notification off", key);
			}
		}
	}
}
