/*
 * Copies the query of a Uri into an ordered map, lets callers change entries, then rebuilds the
 * Uri with the same path and the new query.
 */
package com.elmevia.android.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds, replaces and removes query parameters of a URL.
 */
public class UrlBuilder {
	private final Uri uri;
	/**
	 * Insertion order is kept: a replaced name keeps its place, and a new name goes last.
	 */
	private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

	private UrlBuilder(Uri uri) {
		this.uri = uri;
		for (String name : uri.getQueryParameterNames()) {
			// getQueryParameter returns the first value, so a name repeated in the query keeps
			// only its first value.
			params.put(name, uri.getQueryParameter(name));
		}
	}

	public static UrlBuilder from(Uri uri) {
		return new UrlBuilder(uri);
	}

	public UrlBuilder addParam(String name, String value) {
		params.put(name, value);
		return this;
	}

	public UrlBuilder removeParam(String name) {
		params.remove(name);
		return this;
	}

	public Uri build() {
		// The old query is cleared and every kept parameter is appended again, encoded by
		// appendQueryParameter.
		Uri.Builder builder = uri.buildUpon().clearQuery();
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build();
	}
}
