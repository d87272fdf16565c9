/*
 * Robolectric tests of the search overlay in a topic. open taps the search menu item and returns
 * the child fragment tagged search. type sets the search text and waits until the result list
 * names exactly the expected listings. The first test checks suggestions, clearing, picking a
 * result to open its detail page, the recent entry shown on reopening, and the voice button that
 * works once speech recognition resolves. The second test feeds answers directly to
 * onReceiveResult: an answer echoing older text is ignored, and an empty answer gives a single
 * placeholder row.
 */
package com.elmevia.android.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.activity.DetailActivity;
import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.SearchSuggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static SearchFragment open(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_search);
		TopicTab.settle(activity);
		return (SearchFragment) TopicTab.topic(activity).getChildFragmentManager().findFragmentByTag("search");
	}

	private static List<String> names(SearchFragment search) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < search.resultsAdapter.getCount(); i++) {
			names.add(search.resultsAdapter.itemAt(i).name);
		}
		return names;
	}

	private static void type(SearchFragment search, String text, List<String> suggestions) {
		search.searchBar.setText(text);
		AppTestSupport.waitFor(suggestions + " for " + text, () -> names(search).equals(suggestions));
	}

	@Test
	public void searchShowsRecentsThenTopicSuggestionsAndOpensThePickedListing() {
		MainActivity activity = TopicTab.start(TopicTab.launcher(), 20).get();
		SearchFragment search = open(activity);
		// No activity resolves the speech intent yet, so the voice button is hidden; one is
		// registered below, before the second open.
		assertEquals(View.GONE, search.voiceButton.getVisibility());
		// There are no recent searches at first, so the list is empty.
		assertEquals(List.of(), names(search));
		type(search, "pinot", List.of("Pinot du Lac", "Harbour Light Pinot Noir"));
		search.clearButton.performClick();
		assertEquals("", search.searchBar.getText().toString());
		assertEquals(List.of(), names(search));

		type(search, "harbour", List.of("Harbour Light Pinot Noir"));
		ListView results = search.getView().findViewById(R.id.search_results);
		// Picking the row opens the detail page for listing 108 and closes the search fragment.
		shadowOf(results).performItemClick(0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(108, detail.getIntExtra("listingId", 0));
		TopicTab.settle(activity);
		assertNull(TopicTab.topic(activity).getChildFragmentManager().findFragmentByTag("search"));

		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
		search = open(activity);
		// The picked listing now shows as the only entry before anything is typed.
		assertEquals(List.of("Harbour Light Pinot Noir"), names(search));
		search.voiceButton.performClick();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		search.getView().findViewById(R.id.search_cancel).performClick();
		TopicTab.settle(activity);
		assertNull(TopicTab.topic(activity).getChildFragmentManager().findFragmentByTag("search"));
	}

	@Test
	public void answersForOlderTextAreDroppedAndAnEmptyAnswerShowsThePlaceholder() {
		MainActivity activity = TopicTab.start(TopicTab.launcher(), 20).get();
		SearchFragment search = open(activity);
		type(search, "harbour", List.of("Harbour Light Pinot Noir"));
		// This answer's val is "harb", not the current text, so its result is dropped and the list
		// keeps its one row.
		search.onReceiveResult(1, answer("harb", "[{\"type\":4,\"name\":\"Harbour Hop IPA\"}]"));
		assertEquals(List.of("Harbour Light Pinot Noir"), names(search));
		search.onReceiveResult(1, answer("harbour", "[]"));
		assertEquals(1, search.resultsAdapter.getCount());
		// An empty answer for the current text leaves one row, of view type 2.
		assertEquals(2, search.resultsAdapter.getItemViewType(0));
	}

	private static Bundle answer(String text, String results) {
		Bundle answer = new Bundle();
		// Wraps the results in data alongside val, the text the answer belongs to.
		answer.putString("results", "{\"data\":{\"val\":\"" + text + "\",\"results\":" + results + "}}");
		return answer;
	}
}
