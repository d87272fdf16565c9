/*
 * Screen hosting the layout's reviews fragment: it reads app and listing ids and a title from the
 * launching intent, shows the title with an up button, and passes the ids to the fragment.
 * Starting records an analytics screen view; resuming calls a Facebook helper.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.ReviewsFragment;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;

public class ReviewsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reviews);

		getWindow().setBackgroundDrawable(null);

		Intent intent = getIntent();

		// Absent extras default to -1.
		int appId = intent.getIntExtra("appId", -1);
		int listingId = intent.getIntExtra("listingId", -1);

		ReviewsFragment reviewFragment = (ReviewsFragment) getFragmentManager().findFragmentById(R.id.reviews_fragment);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(intent.getStringExtra("title"));

		// Ids are passed on a fresh start, or after recreation if the fragment reports it is not
		// loaded; otherwise setIds is skipped.
		if (savedInstanceState == null || !reviewFragment.isLoaded()) {
			reviewFragment.setIds(appId, listingId);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.trackScreen("ReviewScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.activateFacebookApp(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button acts like back, finishing this screen.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
