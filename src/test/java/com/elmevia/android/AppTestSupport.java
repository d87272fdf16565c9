package com.elmevia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.io.ServiceReceiver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in API server once, points ApiClient at it, and waits on the main looper. */
public final class AppTestSupport {

	private static ApiServer server;

	private AppTestSupport() {
	}

	public static synchronized ApiServer server() {
		if (server == null) {
			server = ApiServer.start(0);
		}
		System.setProperty("api.base.url", server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts MainActivity with the intent (null: as the launcher does) and waits for the first sync. */
	public static ActivityController<MainActivity> startMain(Intent intent) {
		server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitFor("the sync", () -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog_sync") == null);
		return controller;
	}

	/** Taps a row of the activity's drawer and returns the intent it starts (drawer launches may wait 250 ms). */
	public static Intent tapDrawerRow(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Hands the listener a reply as DataLoader's receiver does. */
	public static void reply(ServiceReceiver.ResultListener listener, int resultCode, String results) {
		Bundle data = new Bundle();
		data.putString("results", results);
		listener.onReceiveResult(resultCode, data);
	}

	/** The texts of every shown TextView under the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
