package com.elmevia.android.util;

import android.net.Uri;

/**
 * Builds static map image URLs with a marker on an address or on coordinates.
 */
public class MapAddressFormatter {
	private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?size=640x300&scale=2&zoom=15&markers=";

	public String getAddressMapUrl(String address) {
		return STATIC_MAP_URL + Uri.encode(address);
	}

	public String getCoordinateMapUrl(double latitude, double longitude) {
		return STATIC_MAP_URL + latitude + "," + longitude;
	}
}
