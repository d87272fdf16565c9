/*
 * Hosts a comparison screen. onCreate builds a toolbar over a transparent status bar and finds the
 * comparison fragment declared in the layout. onPostCreate and onNewIntent then pass the intent
 * extras to that fragment through handleIntent. The fragment and action bar fields set in onCreate
 * must exist before handleIntent runs. Up and back both leave with the same fade and slide
 * transition.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.CompareFragment;
import com.elmevia.android.ui.widget.StatusBarFrameLayout;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;

public class CompareActivity extends DrawerBaseActivity {

	private CompareFragment compareFragment;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare);

		getWindow().setBackgroundDrawable(null);

		compareFragment = (CompareFragment) getFragmentManager().findFragmentById(R.id.compare_fragment);

        AppUtils.setTransparentStatusBar(this);

        StatusBarFrameLayout statusBarLayout = (StatusBarFrameLayout)findViewById(R.id.container);
        statusBarLayout.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_color));

        // The toolbar is inflated from the status-bar layout, so getSupportActionBar below returns
        // it only after this call.
        setSupportActionBar(statusBarLayout.inflateToolbar(this));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Analytics.trackScreen(this, "CompareScreen");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// On a restore the fragment may still hold its comparison, so the intent is replayed only
		// on a fresh start or when the fragment reports nothing loaded.
		if (savedInstanceState == null || !compareFragment.isLoaded()) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	/**
	 * Acts only when "appId" is present; missing listing ids fall back to -1, and the title and
	 * url may be null.
	 */
	public void handleIntent(Intent intent) {
		if (intent.hasExtra("appId")) {
			int appId = intent.getIntExtra("appId", -1);
			int listingId1 = intent.getIntExtra("listingId1", -1);
			int listingId2 = intent.getIntExtra("listingId2", -1);
			String url = intent.getStringExtra("url");

			actionBar.setTitle(intent.getStringExtra("title"));

			compareFragment.setComparison(appId, listingId1, listingId2, url);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.trackScreen("CompareScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.activateFacebookApp(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so this transition replaces the default exit animation.
		overridePendingTransition(R.anim.fade_enter, R.anim.slide_right_leave);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compare_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up is routed through onBackPressed so it gets the same exit animation as back.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
