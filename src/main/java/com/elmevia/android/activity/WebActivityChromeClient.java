/*
 * Chrome client shared by the activity's web view and by every pop-up window it creates. Progress
 * updates feed the activity's progress bar. A new-window request gets a fresh full-size WebView
 * added to the activity's container, and that view is removed again on close.
 */
package com.elmevia.android.activity;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the load progress and opens pages' new windows as web views over the page.
 */
class WebActivityChromeClient extends WebChromeClient {

	final WebActivity activity;

	WebActivityChromeClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// At 100% the bar slides out only while it is still visible, so it is not animated again
		// after it has been hidden.
		if (newProgress == 100 && activity.progressBar.getVisibility() == View.VISIBLE) {
			activity.progressBar.startAnimation(activity.slideAnimation);
		}
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView window = new WebView(activity);
		window.getSettings().setJavaScriptEnabled(true);
		window.setWebViewClient(activity.viewClient);
		// Passing this client on means the new window's progress and its own pop-ups are handled
		// the same way.
		window.setWebChromeClient(this);
		activity.container.addView(window, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The created view goes back through the transport carried in resultMsg, and sending the
		// message delivers it to WebView; returning true reports that a window was made.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(window);
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onCloseWindow(WebView window) {
		activity.container.removeView(window);
	}
}
