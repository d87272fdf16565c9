/*
 * Shows one listing. onCreate sets up the toolbar and finds the detail fragment, and handleIntent,
 * called from onPostCreate and onNewIntent, tells that fragment what to load. Input comes either
 * as extras keyed by "appId" or as a data URI. An "app" scheme URI carries numeric ids, and any
 * other scheme is loaded as a page URL. The fragment and action bar fields set in onCreate are
 * used by every later call.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.DetailFragment;
import com.elmevia.android.ui.widget.StatusBarFrameLayout;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;

import java.util.List;

public class DetailActivity extends DrawerBaseActivity {

	private DetailFragment detailFragment;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

        getWindow().setBackgroundDrawable(null);

		detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);

        AppUtils.setTransparentStatusBar(this);

        StatusBarFrameLayout statusBarLayout = (StatusBarFrameLayout)findViewById(R.id.container);
        statusBarLayout.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_color));

        setSupportActionBar(statusBarLayout.inflateToolbar(this));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		Analytics.trackScreen(this, "DetailScreen");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Skipped on a restore when the fragment already has content, so recreation does not
		// reload the listing.
		if (savedInstanceState == null || !detailFragment.isLoaded()) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	public void handleIntent(Intent intent) {
		// Extras take precedence over a data URI; missing ids become -1, and the title and url may
		// be null.
		if (intent.hasExtra("appId")) {
			int appId = intent.getIntExtra("appId", -1);
			int listingId = intent.getIntExtra("listingId", -1);
			String url = intent.getStringExtra("url");

			actionBar.setTitle(intent.getStringExtra("title"));
			detailFragment.setListingUrl(appId, listingId, url);
		} else if (intent.getData() != null) {
			// Handle deeplink
			Uri uri = intent.getData();
			if (uri.getScheme().equals("app")) {
				List<String> segments = uri.getPathSegments();
				// Needs exactly two all-digit path segments. For example, a path of /12/345 gives
				// appId 12 and listingId 345; any other shape is ignored.
				if (segments.size() == 2 && TextUtils.isDigitsOnly(segments.get(0)) && TextUtils.isDigitsOnly(segments.get(1))) {
					int appId = Integer.parseInt(segments.get(0));
					int listingId = Integer.parseInt(segments.get(1));

					// This path passes ids only and never calls setTitle, so the action bar keeps
					// whatever title it already shows.
					detailFragment.setListing(appId, listingId);
				}
			} else {
				// Any other scheme is loaded as a plain URL
				detailFragment.setListingUrl(-1, -1, intent.getDataString());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.trackScreen("DetailScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.activateFacebookApp(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so this transition replaces the default exit animation.
		overridePendingTransition(R.anim.fade_enter, R.anim.slide_right_leave);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like back, including the custom transition.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
