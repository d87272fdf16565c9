package com.elmevia.android.activity;

/**
 * Selects a bottom bar tab after the drawer has closed.
 */
class DelayedTabSelect implements Runnable {

	final MainActivity activity;
	final int position;

	DelayedTabSelect(MainActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		activity.bottomBar.selectTabAtPosition(position, true);
	}
}
