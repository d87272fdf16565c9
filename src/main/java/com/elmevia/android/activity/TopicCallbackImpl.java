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
	public void refresh() {
		activity.removeRightDrawer();
	}

	@Override
	public void selectTab(int position) {
		activity.openDrawer(position);
	}

	@Override
	public void showTopic(int appId, int listingId) {
		activity.setDrawerLockMode(appId, listingId);
	}

	@Override
	public void addFragment(Fragment fragment, DrawerLayout.DrawerListener setup) {
		activity.setRightDrawer(fragment, setup);
	}

	@Override
	public void setHomeEnabled(boolean enabled) {
	}

	@Override
	public Toolbar getToolbar() {
		return activity.toolbar2;
	}

	@Override
	public void selectItem(int id) {
		activity.closeDrawer(id);
	}

	@Override
	public boolean canSelectTab(int position) {
		return activity.isDrawerOpen(position);
	}
}
