package com.elmevia.android.util;

import android.location.Address;

import java.util.List;

/**
 * Takes the location once it is known and hands it on to be turned into addresses.
 */
public class ChangeTracker {

	public interface LocationCallback {
		/** The addresses found for the location, or null when there is no location. */
		void onResult(List<Address> addresses);
	}

	private final LocationCallbackAdapter adapter;

	public ChangeTracker(LocationCallbackAdapter adapter) {
		this.adapter = adapter;
	}

	public void setLocation(double latitude, double longitude) {
		adapter.lookup(latitude, longitude);
	}
}
