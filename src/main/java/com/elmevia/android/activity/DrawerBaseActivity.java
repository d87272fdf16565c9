/*
 * Base activity that wraps a subclass's layout in a drawer layout holding a left drawer fragment
 * and an optional right drawer fragment. setContentView inflates the requested layout as the first
 * child of that drawer layout, and every other method relies on the drawerLayout field it sets.
 * onPostCreate finds the left drawer fragment and installs a toggle, so setToggleEnabled and
 * setToolbar only matter if they are called before then. The right drawer stays locked closed
 * until setRightDrawer supplies a fragment. While a right drawer listener is registered,
 * syncDrawerState locks each side closed whenever the other side is open.
 */
package com.elmevia.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.DrawerFragment;

@SuppressWarnings({"ResourceType", "deprecation"})
public class DrawerBaseActivity extends AppCompatActivity
		implements DrawerFragment.CloseListener {

	// Assigned in setContentView(int); each other method dereferences it, so that call must come
	// first.
	private DrawerLayout drawerLayout;

	private Toolbar toolbar;
	// Read only once, by setupDrawerToggle during onPostCreate; changing it afterwards has no
	// effect.
	private boolean toggleEnabled = false;
	private DrawerFragment drawerFragment;
	private Fragment rightDrawerFragment;
	private DrawerListenerWrapper drawerListener;

	@Override
	public void setContentView(int layoutResID) {
		// The base drawer layout replaces the requested one. The requested layout is inserted at
		// index 0 because DrawerLayout treats its first child as the main content and later
		// children as drawers.
		super.setContentView(R.layout.activity_base_drawer);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Inflating with a null parent means the inflated root's layout_ attributes are not
		// resolved against the DrawerLayout.
		drawerLayout.addView(getLayoutInflater().inflate(layoutResID, null), 0);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The base layout must contain a DrawerFragment at R.id.drawer by this point, because the
		// result is cast and used at once.
		drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer);
		drawerFragment.setCloseListener(this);
		setupDrawerToggle();
	}

	private void setupDrawerToggle() {
		// Leaves the right drawer unlocked only if setRightDrawer already supplied a fragment, for
		// example during onCreate.
		if (rightDrawerFragment == null)
			setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		if (toggleEnabled) {
			ActionBarDrawerToggle drawerToggle;
			// The choice of toggle class depends only on whether setToolbar was called before
			// onPostCreate.
			if (toolbar == null) {
				drawerToggle = new ActionBarDrawerToggleCompat(this,
						this, drawerLayout, 0, 0);
			} else {
				drawerToggle = new ToolbarDrawerToggle(this,
						this, drawerLayout, toolbar, 0, 0);
			}
			drawerLayout.addDrawerListener(drawerToggle);
			// syncState aligns the toggle's indicator with the drawer's current open or closed
			// state.
			drawerToggle.syncState();
		}
	}

	protected void setToggleEnabled(boolean enabled) {
		toggleEnabled = enabled;
	}

	// A null fragment is ignored. The fragment is added under the tag "right_drawer" only if it is
	// not already added, which covers one restored by the fragment manager. The listener is
	// wrapped so that it hears only movements of the right drawer.
	protected void setRightDrawer(Fragment fragment, DrawerLayout.DrawerListener listener) {
		if (fragment != null) {
			rightDrawerFragment = fragment;
			if (!fragment.isAdded())
				getSupportFragmentManager().beginTransaction()
						.add(R.id.drawer_right, rightDrawerFragment, "right_drawer")
						.commit();
			setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);

			if (listener != null) {
				drawerListener = new DrawerListenerWrapper(listener);
				drawerLayout.addDrawerListener(drawerListener);
				// Seeds the wrapper with the current state, so a right drawer that is already open
				// forwards events before the first slide resamples it.
				drawerListener.rightDrawerOpen = isDrawerOpen(Gravity.RIGHT);
			}
		}
	}

	protected boolean isDrawerOpen(int gravity) {
		return drawerLayout.isDrawerOpen(gravity);
	}

	protected void closeDrawer(int gravity) {
		drawerLayout.closeDrawer(gravity);
	}

	protected void openDrawer(int gravity) {
		drawerLayout.openDrawer(gravity);
	}

	protected void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	protected void setDrawerLockMode(int lockMode, int drawerGravity) {
		// don't allow unlocking right drawer if no fragment
		int lockModeToApply = drawerGravity == Gravity.RIGHT && rightDrawerFragment == null ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : lockMode;
		drawerLayout.setDrawerLockMode(lockModeToApply, drawerGravity);
	}

	// Locks the right drawer closed, unregisters the wrapper and drops both references. The
	// fragment itself is not removed from the fragment manager here.
	protected void removeRightDrawer() {
		if (rightDrawerFragment != null) {
			setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			if (drawerListener != null)
				drawerLayout.removeDrawerListener(drawerListener);
			rightDrawerFragment = null;
			drawerListener = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open right drawer; otherwise it falls through to the default back
		// handling.
		if (rightDrawerFragment != null && isDrawerOpen(Gravity.RIGHT)) {
			closeDrawer(Gravity.RIGHT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClose() {
		// Reached through the close listener that onPostCreate registers on the DrawerFragment; it
		// closes both sides.
		drawerLayout.closeDrawers();
	}

	// Example: with the right drawer open and the left closed, the left side becomes LOCKED_CLOSED
	// and the right side UNLOCKED. setDrawerLockMode still forces the right side closed if no
	// right fragment exists.
	void syncDrawerState() {
		setDrawerLockMode(isDrawerOpen(Gravity.RIGHT) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
		setDrawerLockMode(isDrawerOpen(Gravity.LEFT) ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
	}

	// Forwards drawer events to the delegate only while the right drawer is the one moving. It
	// decides this on the first slide event of each movement.
	private class DrawerListenerWrapper implements DrawerLayout.DrawerListener {
		private final DrawerLayout.DrawerListener delegate;
		/**
		 * True when the right drawer was visible at the start of the current movement, whether
		 * that movement is opening it or closing it.
		 */
		private boolean rightDrawerOpen = false;
		/**
		 * Reset on open, close and settling, so the next onDrawerSlide samples the right drawer's
		 * visibility again.
		 */
		private boolean firstSlide = true;

		public DrawerListenerWrapper(DrawerLayout.DrawerListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			syncDrawerState();
			firstSlide = true;
			if (rightDrawerOpen)
				delegate.onDrawerClosed(drawerView);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			// A settling animation starts a new movement, so the next slide must resample which
			// drawer is moving.
			if (newState == DrawerLayout.STATE_SETTLING) firstSlide = true;
			if (rightDrawerOpen)
				delegate.onDrawerStateChanged(newState);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Lock modes are updated before the delegate is notified, so the delegate already sees
			// the new locks.
			syncDrawerState();
			firstSlide = true;
			if (rightDrawerOpen)
				delegate.onDrawerOpened(drawerView);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if (firstSlide) {
				// isDrawerVisible is true once any part of the right drawer is on screen. When
				// only the left drawer slides it is false, and the events are swallowed.
				rightDrawerOpen = drawerLayout.isDrawerVisible(Gravity.RIGHT);
				firstSlide = false;
			}
			if (rightDrawerOpen)
				delegate.onDrawerSlide(drawerView, slideOffset);
		}
	}
}
