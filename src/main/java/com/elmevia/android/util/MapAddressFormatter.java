package com.elmevia.android.util;

import android.net.Uri;

import com.elmevia.android.io.ApiClient;

/**
 * Builds static map image URLs with a marker on an address or on coordinates, served by the API host.
 */
public class MapAddressFormatter {
	private static final String STATIC_MAP_URL = ApiClient.apiUri + "img/map.png?size=640x300&zoom=15&markers=";

	public String getAddressMapUrl(String address) {
		return STATIC_MAP_URL + Uri.encode(address);
	}

	public String getCoordinateMapUrl(double latitude, double longitude) {
		return STATIC_MAP_URL + latitude + "," + longitude;
	}
}
