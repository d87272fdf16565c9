/*
 * Robolectric test of the notification settings screen reached from the drawer. Each tap on a
 * switch row subscribes or unsubscribes a topic in TopicSubscriptions. After the activity is
 * destroyed, init reloads the subscriptions, and a new settings screen shows its switches to
 * match. tap idles the main looper before finding the row and again after the click, so the rows
 * are bound and the click's work has run.
 */
package com.elmevia.android.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.activity.SettingsActivity;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.messaging.TopicSubscriptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	/** Drawer settings: the two switches subscribe and unsubscribe their topics, kept across starts. */
	@Test
	public void switchesFollowTopicsAcrossStarts() {
		Intent intent = AppTestSupport.tapDrawerRow(AppTestSupport.startMain(null).get(), R.id.drawer_settings);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		// No topics are subscribed before any switch is tapped.
		assertEquals(Collections.emptySet(), TopicSubscriptions.getTopics());

		// Row 0 subscribes stories and row 1 subscribes general; tapping row 0 again unsubscribes
		// stories alone.
		tap(controller, 0);
		tap(controller, 1);
		assertEquals(new HashSet<>(Arrays.asList("stories", "general")), TopicSubscriptions.getTopics());
		tap(controller, 0);
		assertEquals(Collections.singleton("general"), TopicSubscriptions.getTopics());

		controller.pause().stop().destroy();
		// init, run after the activity is gone, reads back what was kept, so general is still the
		// one topic.
		TopicSubscriptions.init(controller.get());
		assertEquals(Collections.singleton("general"), TopicSubscriptions.getTopics());
		SettingsFragment settings = fragment(Robolectric.buildActivity(SettingsActivity.class, intent).setup());
		// The stories switch is off and the general switch is on, matching the kept topic.
		assertFalse(((SwitchPreferenceCompat) settings.findPreference("notifications_story")).isChecked());
		assertTrue(((SwitchPreferenceCompat) settings.findPreference("notifications_general")).isChecked());
	}

	private static SettingsFragment fragment(ActivityController<SettingsActivity> controller) {
		// The settings fragment is found by its tag, settings.
		return (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("settings");
	}

	/** Taps the row of the list's switch at the position. */
	private static void tap(ActivityController<SettingsActivity> controller, int position) {
		RecyclerView list = fragment(controller).getListView();
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.findViewHolderForAdapterPosition(position).itemView;
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
