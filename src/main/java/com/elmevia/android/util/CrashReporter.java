package com.elmevia.android.util;

import android.content.Context;

import com.elmevia.android.application.FtbApplication;
import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for Google Analytics: app version, thread, root cause and the
 * place it was thrown.
 */
public class CrashReporter implements ExceptionParser {
	private final Context context;

	public CrashReporter(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public String getDescription(String threadName, Throwable t) {
		Throwable cause = t;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		StackTraceElement[] trace = cause.getStackTrace();
		return context.getPackageName() + " " + FtbApplication.versionName + " (" + threadName + ") "
				+ cause.getClass().getName() + ": " + cause.getMessage()
				+ (trace.length > 0 ? " at " + trace[0] : "");
	}
}
