/*
 * Robolectric tests that drive MainActivity's topic tab through the TopicTab helpers, with the
 * results coming from the test API server. The first test picks a topic in the spinner, checks the
 * drawn cards and the rows, and checks that the pick is still selected after a restart. The second
 * pages through results by scrolling, with one failed load and a retry. The third picks two
 * listings for comparison, one by tap and one by typed text, then cancels a second pick. The last
 * one checks how a narrow ResultsGrid card drops columns and how SrpRootView places its child.
 */
package com.elmevia.android.fragment;

import android.content.Intent;
import android.app.Activity;
import android.widget.FrameLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.activity.CompareActivity;
import com.elmevia.android.activity.DetailActivity;
import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.SearchOption;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.SrpRootView;
import com.elmevia.android.ui.chips.ChipsEditTextView;
import com.elmevia.android.ui.grid.ResultsGrid;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicTabTest {

	@Test
	public void pickedTopicShowsItsCardsAndComesBackOnNextStart() {
		// TopicTab.start clears the in-memory app id, so the default topic opens. Its 20 rows are
		// one full page.
		ActivityController<MainActivity> controller = TopicTab.start(TopicTab.launcher(), 20);
		MainActivity activity = controller.get();
		TopicFragment topic = TopicTab.topic(activity);
		// The spinner's selected row shows the label of the first topic.
		assertEquals("Wines", ((TextView) topic.spinner.getSelectedView().findViewById(android.R.id.text1)).getText().toString());
		SearchResultsFragment srp = TopicTab.srp(activity);
		// Row 0 is drawn at a width of 1080 px, and the text of each draw call is collected. The
		// card must draw its title, its values and a Details label.
		List<String> card = TopicTab.drawnTexts(srp.adapter.getView(0, null, srp.listView), 1080);
		assertTrue(card.toString(), card.containsAll(List.of("Belrive Rouge", "$14.50", "13.5%", "4.1", "Details", "Red", "France", "2019")));

		// Choosing the second topic reloads the list. That topic has 8 listings, which fit in one
		// short page.
		topic.spinner.setSelection(1);
		TopicTab.waitRows(activity, 8);
		// In this catalog the hundreds of a listing id give its topic: for example, 201 / 100 = 2.
		// So the first row belongs to topic 2.
		assertEquals(2, srp.adapter.getItem(0).id / 100);
		controller.pause().stop().destroy();

		// A fresh start clears the in-memory app id again. So "Beers" being selected means the
		// pick was kept outside SearchState across the restart.
		controller = TopicTab.start(TopicTab.launcher(), 8);
		activity = controller.get();
		assertEquals("Beers", ((SearchOption) TopicTab.topic(activity).spinner.getSelectedItem()).label);
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilAShortOneAndAnErrorOffersRetry() {
		MainActivity activity = TopicTab.start(TopicTab.launcher(), 20).get();
		SearchResultsFragment srp = TopicTab.srp(activity);
		// The next /results request answers 503, so the page that the scroll asks for fails.
		AppTestSupport.server().failNext("/results");
		TopicTab.scrollToEnd(srp.listView);
		AppTestSupport.waitFor("the error footer", () -> srp.footerState == 5);
		View error = srp.listView.findViewById(R.id.srp_footer_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("Something went wrong", ((TextView) error.findViewById(R.id.srp_footer_error_title)).getText().toString());
		// The failed page adds no rows, and the first page is kept.
		assertEquals(20, srp.adapter.getCount());

		error.performClick();
		// Retrying loads page 1, which holds only 4 listings, for 24 rows in all.
		TopicTab.waitRows(activity, 24);
		// A page shorter than 20 rows ends the paging. The footer is gone, and a later scroll to
		// the end does not bring it back.
		assertEquals(0, srp.listView.getFooterViewsCount());
		TopicTab.scrollToEnd(srp.listView);
		assertEquals(0, srp.listView.getFooterViewsCount());
	}

	@Test
	public void compareBarPicksTwoListingsByTapAndByTypingAndOpensTheComparison() {
		MainActivity activity = TopicTab.start(TopicTab.launcher(), 20).get();
		SearchResultsFragment srp = TopicTab.srp(activity);
		View fab = srp.getView().findViewById(R.id.fab_compare);
		// The floating button opens the compare bar. settle lets its animation finish before
		// isShown is checked.
		fab.performClick();
		TopicTab.settle(activity);
		assertTrue(srp.compareChips.isShown());
		// While the bar is open, a tap adds a chip instead of opening the listing. The row at
		// position 1 is listing 101, the first id checked in the extras below.
		TopicTab.tap(activity, srp.listView, 1);
		assertEquals(1, srp.compareChips.getChipsCount());
		ChipsEditTextView input = srp.compareChips.findViewById(R.id.chips_input);
		// Delete on the empty input removes the last chip.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(0, srp.compareChips.getChipsCount());
		TopicTab.tap(activity, srp.listView, 1);
		// The first listing is picked again by tap. The second is picked by typed text, which
		// gives exactly one suggestion.
		input.setText("harbour");
		AppTestSupport.waitFor("the typed suggestion", () -> input.getAdapter().getCount() == 1);
		input.showDropDown();
		ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);

		// Picking the second listing starts the comparison at once, with both ids as extras. 108
		// is the listing that "harbour" matched.
		Intent compare = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
		assertEquals(List.of(101, 108), List.of(compare.getIntExtra("listingId1", 0), compare.getIntExtra("listingId2", 0)));
		TopicTab.settle(activity);
		// Once the comparison starts, the bar is emptied and the button shows again.
		assertEquals(0, srp.compareChips.getChipsCount());
		assertEquals(View.VISIBLE, fab.getVisibility());

		fab.performClick();
		TopicTab.settle(activity);
		TopicTab.tap(activity, srp.listView, 1);
		// Closing the action mode cancels the pick: the bar hides and its chip is dropped.
		activity.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
		TopicTab.settle(activity);
		assertFalse(srp.compareChips.isShown());
		assertEquals(0, srp.compareChips.getChipsCount());
		// With the bar closed, a tap on a row opens that listing's detail screen.
		TopicTab.tap(activity, srp.listView, 1);
		assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void narrowCardDrawsOnlyColumnsThatFitAndRootLaysChildrenInsideItself() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JSONArray defs = new JSONArray();
		String[][] keylines = new String[5][];
		for (int i = 0; i < 5; i++) {
			// Five text fields, k0 to k4, are defined as JSON field definitions, and each sits
			// alone on its own keyline.
			defs.put(new JSONObject().put("key", "k" + i).put("name", "K" + i).put("display_type", "text"));
			keylines[i] = new String[] {"k" + i};
		}
		// 320 px less two 16 px keylines holds three 96 px columns, so the fourth secondary section stays hidden.
		List<String> texts = TopicTab.drawnTexts(new ResultsGrid(activity, null, null, keylines,
				new String[] {"", "A", "B", "C", "D"}, SearchState.parseFieldMap(defs)), 320);
		assertTrue(texts.toString(), texts.containsAll(List.of("A", "B", "C")) && !texts.contains("D"));

		FrameLayout parent = new FrameLayout(activity);
		// 40 px of left padding leaves 360 px of the 400 px parent for the root.
		parent.setPadding(40, 0, 0, 0);
		SrpRootView root = new SrpRootView(activity);
		View content = new View(activity);
		root.addView(content);
		parent.addView(root);
		parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 400, 400);
		// The child spans the root from its own left edge, 0 to 360 in the root's coordinates, so
		// the parent's padding does not shift it inside the root.
		assertEquals(List.of(0, 360), List.of(content.getLeft(), content.getRight()));
		assertEquals(360, root.getWidth());
	}
}
