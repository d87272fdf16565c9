/*
 * Extends the support drawer toggle so that each time a drawer finishes opening or closing, the
 * owning DrawerBaseActivity rebuilds its options menu and then runs syncDrawerState. The two
 * constructors match the base toggle's two forms, without and with a Toolbar.
 */
package com.elmevia.android.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle on the action bar that rebuilds the menu and re-locks the drawers on open/close.
 */
class ActionBarDrawerToggleCompat extends ActionBarDrawerToggle {

	final DrawerBaseActivity owner;

	ActionBarDrawerToggleCompat(DrawerBaseActivity owner, Activity activity, DrawerLayout drawerLayout,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.owner = owner;
	}

	ActionBarDrawerToggleCompat(DrawerBaseActivity owner, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.owner = owner;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// The base toggle handles the event first, and only then does the owner react.
		super.onDrawerOpened(drawerView);
		owner.supportInvalidateOptionsMenu();
		owner.syncDrawerState();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		// The same two owner calls run on close as on open, so both end states are handled alike.
		owner.supportInvalidateOptionsMenu();
		owner.syncDrawerState();
	}
}
