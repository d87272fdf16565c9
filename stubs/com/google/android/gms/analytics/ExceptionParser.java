/*
 * Stand-in for com.google.android.gms.analytics.ExceptionParser (Google Analytics v4), not the real library.
 */
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
