/*
 * Keeps the set of subscribed push topic names as a string set in a private preferences file. init
 * must run before any other call, because every method reads the static prefs that it assigns.
 * init then sets the "general" and "stories" topics from the user's two notification switches,
 * both off by default.
 */
package com.elmevia.android.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The push topics this install is subscribed to, kept in its own preferences. On start the
 * topics follow the notification settings.
 */
public class TopicSubscriptions {
	private static final String PREFS_NAME = "topic_subscriptions";
	private static final String KEY_TOPICS = "topics";

	private static SharedPreferences prefs;

	public static synchronized void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		setSubscribed("general", settings.getBoolean("notifications_general", false));
		setSubscribed("stories", settings.getBoolean("notifications_story", false));
	}

	public static void subscribe(String topic) {
		setSubscribed(topic, true);
	}

	public static void unsubscribe(String topic) {
		setSubscribed(topic, false);
	}

	public static synchronized Set<String> getTopics() {
		// A copy is returned because the set from getStringSet must not be changed in place;
		// callers may change the returned set freely.
		return new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
	}

	private static synchronized void setSubscribed(String topic, boolean subscribed) {
		Set<String> topics = getTopics();
		// add and remove report whether the set changed, so preferences are written only on a real
		// change. Subscribing twice is a no-op.
		if (subscribed ? topics.add(topic) : topics.remove(topic)) {
			// The set stored is the modified copy, not the instance preferences handed out, which
			// the preferences contract needs for the change to be saved.
			prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
		}
	}
}
