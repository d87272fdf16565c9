/*
 * Turns each LocationListener update into a ChangeTracker.setLocation call, which starts an
 * address lookup. Status and provider events are ignored.
 */
package com.elmevia.android.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Passes a location update on to the ChangeTracker.
 */
public class LocationListenerAdapter implements LocationListener {
	private final ChangeTracker tracker;

	public LocationListenerAdapter(ChangeTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only latitude and longitude are passed on; accuracy, time and provider are dropped.
		tracker.setLocation(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
