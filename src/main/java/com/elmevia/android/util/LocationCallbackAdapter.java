/*
 * ChangeTracker.setLocation calls lookup, which executes the task. doInBackground asks Geocoder
 * for the address off the UI thread, and onPostExecute passes the result to the callback. An
 * AsyncTask can be executed only once, so each lookup needs a new instance.
 */
package com.elmevia.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a location off the UI thread and gives the addresses (null on failure) to the
 * callback on the UI thread.
 */
public class LocationCallbackAdapter extends AsyncTask<Double, Void, List<Address>> {
	private final Context context;
	private final ChangeTracker.LocationCallback callback;

	public LocationCallbackAdapter(Context context, ChangeTracker.LocationCallback callback) {
		// Holding the application context keeps the running task from holding an Activity.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	void lookup(double latitude, double longitude) {
		execute(latitude, longitude);
	}

	@Override
	protected List<Address> doInBackground(Double... location) {
		try {
			// maxResults 1 means the list holds at most one address.
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location[0], location[1], 1);
			// A null from the Geocoder passes through as null, the same as a failure.
			return addresses != null ? new ArrayList<>(addresses) : null;
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure reaches the callback as null.
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Address> addresses) {
		callback.onResult(addresses);
	}
}
