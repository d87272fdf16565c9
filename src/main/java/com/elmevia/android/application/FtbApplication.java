/*
 * Process-wide setup that runs once in Application.onCreate. It fills public static fields with
 * device, app and session values, then starts Crashlytics and a Google Analytics tracker and
 * chains a crash handler into the default uncaught-exception handler. Other code reads these
 * statics, and the tracker and config through synchronized getters, so they hold real values only
 * after onCreate has run. The initialized flag is separate: onCreate never sets it, only
 * markInitialized does.
 */
package com.elmevia.android.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.messaging.TopicSubscriptions;
import com.elmevia.android.model.AppConfig;
import com.elmevia.android.util.AppInitializer;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.CrashReporter;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.math.BigInteger;
import java.security.SecureRandom;

public class FtbApplication extends Application {
	/**
	 * Read from a boolean resource. When true, Crashlytics is disabled and analytics runs in
	 * dry-run mode.
	 */
	public static boolean isDebug;
	public static String versionName = "";
	/**
	 * These defaults, "" and -1, remain if the package lookup below fails.
	 */
	public static int versionCode = -1;
	public static String sessionId;

	public static String userAgent;
	public static String appIdentifier;
	public static String appName;
	public static String androidId;

	/**
	 * Never cleared once set, and set only through markInitialized.
	 */
	private static boolean initialized = false;
	private static Tracker tracker;
	private static AppConfig modelManager;

	public synchronized static boolean isInitialized() {
		return initialized;
	}

	public synchronized static void markInitialized() {
		FtbApplication.initialized = true;
	}

	public synchronized static Tracker getTracker() {
		return tracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isDebug = getResources().getBoolean(R.bool.IS_DEBUG);
		userAgent = AppUtils.getAppUserAgent(this);
		appIdentifier = getString(R.string.app_identifier);
		appName = getString(R.string.app_name);
		androidId = AppUtils.getAndroidId(this);
		// 130 random bits written in base 32 give an id of at most 26 characters (130 / 5). A new
		// id is made on each process start.
		sessionId = new BigInteger(130, new SecureRandom()).toString(32);

		Fabric.with(this, new Crashlytics.Builder().disabled(isDebug).build());

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.setDryRun(FtbApplication.isDebug);
		tracker = analytics.newTracker(getString(R.string.ga_tracking_id));

		// The timeout is in seconds, so 300 means five minutes.
		tracker.setSessionTimeout(300);
		tracker.enableAdvertisingIdCollection(true);
		// Screen views must be sent explicitly, because activities are not tracked automatically.
		tracker.enableAutoActivityTracking(false);

		// get version code/name
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// create Google Analytics crash reporter
		ExceptionReporter handler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this);
		// The handler wraps whatever default handler exists at this point, so reports continue on
		// to it. CrashReporter supplies the description text for each reported exception.
		handler.setExceptionParser(new CrashReporter(this));
		Thread.setDefaultUncaughtExceptionHandler(handler);

		// create model manager
		modelManager = new AppConfig(this);

		// Runs after every static field and both getter-backed values have been assigned.
		AppInitializer.initialize(this);
		TopicSubscriptions.init(this);
	}

	public static synchronized AppConfig getModelManager() {
		return modelManager;
	}
}
