/*
 * Adapts MainActivity to the ActivityCallback interface. Each drawer call (open, close, lock mode,
 * open query, set and remove the right drawer) goes to the activity's method of the same name, and
 * getToolbar returns the activity's toolbar field.
 */
package com.elmevia.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

/**
 * Gives TopicFragment the activity's right drawer (gravity) and toolbar.
 */
class TopicCallbackImpl implements MainActivity.ActivityCallback {

	final MainActivity activity;

	TopicCallbackImpl(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void removeRightDrawer() {
		activity.removeRightDrawer();
	}

	@Override
	public void openDrawer(int gravity) {
		activity.openDrawer(gravity);
	}

	@Override
	public void setDrawerLockMode(int lockMode, int gravity) {
		activity.setDrawerLockMode(lockMode, gravity);
	}

	@Override
	public void setRightDrawer(Fragment fragment, DrawerLayout.DrawerListener listener) {
		activity.setRightDrawer(fragment, listener);
	}

	/**
	 * This does nothing, so a caller cannot change the home button through this callback.
	 */
	@Override
	public void setHomeEnabled(boolean enabled) {
	}

	@Override
	public Toolbar getToolbar() {
		// The field is read at call time rather than cached here.
		return activity.toolbar;
	}

	@Override
	public void closeDrawer(int gravity) {
		activity.closeDrawer(gravity);
	}

	@Override
	public boolean isDrawerOpen(int gravity) {
		return activity.isDrawerOpen(gravity);
	}
}
