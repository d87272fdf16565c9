package com.elmevia.android.activity;

/**
 * Switches the topic fragment to an app after the drawer has closed.
 */
class DelayedTopicSelect implements Runnable {

	final MainActivity activity;
	final int appId;

	DelayedTopicSelect(MainActivity activity, int appId) {
		this.activity = activity;
		this.appId = appId;
	}

	@Override
	public void run() {
		activity.topicFragment.setAppId(appId);
	}
}
