package com.elmevia.android.activity;

import com.elmevia.android.util.LastLocationProvider;

/**
 * Keeps the user id that the web page reported after a login.
 */
class LoginRunnable implements Runnable {

	final WebActivity activity;
	final int userId;

	LoginRunnable(WebActivity activity, int userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void run() {
		LastLocationProvider.saveUserId(activity, userId);
	}
}
