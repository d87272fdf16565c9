/*
 * Robolectric tests of CompareActivity against the local API server from AppTestSupport. start()
 * calls AppUtils.openCompare from a plain activity, then launches CompareActivity with the intent
 * that call started. The first test covers a failed load and retry, the rendered content, section
 * expansion, header taps and recreation. The second test covers the share and browser menu
 * actions.
 */
package com.elmevia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.CompareFragment;
import com.elmevia.android.ui.DetailSectionView;
import com.elmevia.android.ui.DetailSectionsView;
import com.elmevia.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.elmevia.android.AppTestSupport.visibleTexts;
import static com.elmevia.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

	/** Opens the comparison of two wines as the results page's compare action does. */
	private static ActivityController<CompareActivity> start() {
		// server() sets api.base.url before the activity exists, so its requests go to the local
		// server.
		AppTestSupport.server();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The ids 101 and 111 come back below as the headers' listingId extras, and "Comparing" as
		// the action bar title.
		AppUtils.openCompare(from, 1, 101, 111, "Comparing", "&ids[]=101&ids[]=111");
		return Robolectric.buildActivity(CompareActivity.class, shadowOf(from).getNextStartedActivity()).setup();
	}

	private static boolean loaded(CompareActivity activity) {
		// The fragment is looked up through the framework FragmentManager, not the support one.
		return ((CompareFragment) activity.getFragmentManager().findFragmentById(R.id.compare_fragment)).isLoaded();
	}

	@Test
	public void compareShowsBothListingsOpensFirstSectionAndEachHalfOpensItsDetail() {
		// The next /compare request fails, so the screen first offers the retry button.
		AppTestSupport.server().failNext("/compare");
		ActivityController<CompareActivity> controller = start();
		CompareActivity activity = controller.get();
		View retry = activity.findViewById(R.id.loading_retry);
		waitFor("the retry button", retry::isShown);
		retry.performClick();
		// The retry sends a second request, which is answered normally.
		waitFor("the comparison", () -> loaded(activity));
		assertEquals("Comparing", activity.getSupportActionBar().getTitle());
		// The first four texts are the two wine names, then the first section's title and its
		// first row.
		assertEquals(Arrays.asList("Belrive Rouge", "Riverside Sauvignon Blanc", "Overview", "Price"),
				visibleTexts(activity.findViewById(R.id.compare_wrap)).subList(0, 4));
		DetailActivityTest.waitForImage("image 1", (ImageView) activity.findViewById(R.id.compare_header_img1));
		DetailActivityTest.waitForImage("image 2", (ImageView) activity.findViewById(R.id.compare_header_img2));
		DetailSectionsView sections = activity.findViewById(R.id.compare_sections);
		assertEquals(3, sections.getChildCount());
		// Only the first section opens on load; the second stays collapsed.
		assertTrue(((DetailSectionView) sections.getChildAt(0)).isExpanded());
		assertFalse(((DetailSectionView) sections.getChildAt(1)).isExpanded());
		activity.findViewById(R.id.compare_header_wrap1).performClick();
		// getNextStartedActivity removes the intent it returns, so each tap's intent is read right
		// after that tap.
		Intent first = shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.compare_header_wrap2).performClick();
		Intent second = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(101, first.getIntExtra("listingId", 0));
		assertEquals(111, second.getIntExtra("listingId", 0));
		assertEquals(DetailActivityTest.web("1/111"), second.getStringExtra("url"));

		// recreate destroys and rebuilds the activity, as a rotation does.
		controller.recreate();
		// The condition is always true, so this just runs the main looper once.
		waitFor("the rotated page", () -> true);
		assertFalse(controller.get().findViewById(R.id.loading_container).isShown());
		DetailSectionsView rotated = controller.get().findViewById(R.id.compare_sections);
		assertEquals(3, rotated.getChildCount());
		// The sections belong to the new activity, so they were rebuilt there and not carried over
		// from the old one.
		assertSame(controller.get(), rotated.getContext());
		assertTrue(((DetailSectionView) rotated.getChildAt(0)).isExpanded());
	}

	@Test
	public void shareAndOpenInBrowserSendTheComparison() throws Exception {
		// The browser action needs an app to resolve to; its package is checked below.
		DetailActivityTest.installBrowser();
		CompareActivity activity = start().get();
		waitFor("the comparison", () -> loaded(activity));
		String url = DetailActivityTest.web("1/101/111");
		DetailActivityTest.menu(activity).performIdentifierAction(R.id.action_share, 0);
		// The share text appends utm parameters to the comparison URL, but the browser gets the
		// plain URL.
		assertEquals("Belrive Rouge vs Riverside Sauvignon Blanc - " + url + "?utm_source=app&utm_medium=share",
				DetailActivityTest.chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
		DetailActivityTest.menu(activity).performIdentifierAction(R.id.action_browser, 0);
		Intent view = DetailActivityTest.chosen(activity);
		assertEquals("org.example.browser", view.getPackage());
		assertEquals(url, view.getDataString());
	}
}
