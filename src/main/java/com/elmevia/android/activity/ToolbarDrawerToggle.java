package com.elmevia.android.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

/**
 * Drawer toggle on a toolbar that rebuilds the menu and re-locks the drawers on open/close.
 */
class ToolbarDrawerToggle extends ActionBarDrawerToggleCompat {

	ToolbarDrawerToggle(DrawerBaseActivity owner, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(owner, activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
	}
}
