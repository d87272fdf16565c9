/*
 * Shows one detail section. The section parcel from the launch intent is handed to a new fragment
 * placed in the window's content root, and the up button, drawn as a cancel icon, closes the
 * screen.
 */
package com.elmevia.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.DetailSectionFragment;
import com.elmevia.android.model.DetailSection;
import com.elmevia.android.util.Analytics;

public class DetailSectionActivity extends AppCompatActivity {

	private DetailSectionFragment sectionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_cancel_white);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// After recreation the fragment manager restores the fragment, so it is looked up by its
		// "fragment" tag instead of being added a second time.
		if (savedInstanceState != null) {
			sectionFragment = (DetailSectionFragment) getSupportFragmentManager().findFragmentByTag("fragment");
		} else {
			sectionFragment = new DetailSectionFragment();

			DetailSection section = getIntent().getParcelableExtra("section");
			// The section is set while the fragment is still unattached, before the transaction is
			// committed.
			sectionFragment.setSection(section);

			getSupportFragmentManager().beginTransaction().add(android.R.id.content, sectionFragment, "fragment").commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.trackScreen("DetailSectionScreen");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
