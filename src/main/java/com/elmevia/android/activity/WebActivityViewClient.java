/*
 * Sets the progress bar visible on each page start and decides per link whether the web view loads
 * it or another app opens it.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages of the catalog's hosts in the web view and hands other links to other apps.
 */
class WebActivityViewClient extends WebViewClient {

	final WebActivity activity;

	WebActivityViewClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host != null) {
			for (String domain : activity.webviewHosts) {
				// Matching is by substring, so any host that contains a listed domain stays in the
				// web view, e.g. a subdomain of a listed domain.
				if (host.contains(domain)) {
					return false;
				}
			}
		}

		// URLs with no host, and all unmatched hosts, go to an ACTION_VIEW intent; returning true
		// stops the web view from loading them.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		return true;
	}
}
