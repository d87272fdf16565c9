/*
 * Sends each request code through DataLoader.load to the test API server and parses the replies
 * with the model classes the screens use: AppConfig, SearchState, SearchSuggestion, DetailSection,
 * Review and CompareEntry. load builds the extras Bundle, waits on the main looper for the
 * ServiceReceiver callback, and keeps the result code and raw body in fields. This lets the
 * failure test look at them after a null return. page chains a topic request and a results
 * request, and clause builds the filter query string that the results request carries.
 */
package com.elmevia.android.io;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.model.AppConfig;
import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.model.DetailSection;
import com.elmevia.android.model.Listing;
import com.elmevia.android.model.Review;
import com.elmevia.android.model.SearchOption;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.model.SearchSuggestion;
import com.elmevia.android.ui.home.HomeViewHolder;
import com.elmevia.android.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Every request code through DataLoader against the stand-in server, parsed as the screens parse it. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The result code of the latest reply; 1 marks success.
	 */
	private int code;
	/**
	 * The raw "results" string of the latest reply, which is null when the reply carries none.
	 */
	private String body;

	/** Sends the request as the screens do (extras as pairs) and returns the reply's "data", or null when code != 1. */
	private JSONObject load(int requestCode, Object... pairs) throws Exception {
		AppTestSupport.server();
		Bundle extras = new Bundle();
		// The pairs alternate between key and value. Integer values go in as ints and all other
		// values as strings, so an odd count of arguments fails here.
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Integer) {
				extras.putInt((String) pairs[i], (Integer) pairs[i + 1]);
			} else {
				extras.putString((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		// A one-slot array, because the lambda can only capture effectively final locals.
		Bundle[] reply = new Bundle[1];
		ServiceReceiver receiver = new ServiceReceiver(new Handler(Looper.getMainLooper()));
		receiver.setResultListener((resultCode, data) -> {
			code = resultCode;
			reply[0] = data;
		});
		extras.putParcelable("receiver", receiver);
		int taskId = DataLoader.getInstance().load(context, requestCode, extras);
		AppTestSupport.waitFor("reply to " + requestCode, () -> reply[0] != null);
		// Each reply carries the task id that load returned for its request.
		assertEquals(taskId, reply[0].getInt("task_id"));
		body = reply[0].getString("results");
		// A reply with any other code gives null here, with code and body left in the fields.
		return code == 1 ? new JSONObject(body).getJSONObject("data") : null;
	}

	/** Ids of a results page of the topic under the filter query, as TopicFragment requests and parses it. */
	private String page(int appId, int page, String filters) throws Exception {
		SearchState state = new SearchState();
		// The topic is loaded first because parseListings needs its title and image specs.
		state.load(load(1, "app_id", appId));
		JSONObject data = load(2, "app_id", appId, "page", page, "filters", filters);
		StringBuilder ids = new StringBuilder();
		for (Listing listing : SearchState.parseListings(data.optJSONArray("listings"), state.getTitleSpec(), state.getImageSpec())) {
			ids.append(ids.length() > 0 ? " " : "").append(listing.id);
		}
		return ids.toString();
	}

	/**
	 * Builds clause i of a filter query. For example, clause(1, "price", "BETWEEN", "10.0",
	 * "15.0") gives
	 * "&filters[1][0]=price&filters[1][1]=BETWEEN&filters[1][2][]=10.0&filters[1][2][]=15.0". A
	 * single value uses "[2]=" without the brackets, and each value is URL-encoded.
	 */
	private static String clause(int i, String field, String op, String... values) {
		String query = "&filters[" + i + "][0]=" + field + "&filters[" + i + "][1]=" + op;
		for (String value : values) {
			query += "&filters[" + i + "][2]" + (values.length > 1 ? "[]=" : "=") + AppUtils.urlEncode(value);
		}
		return query;
	}

	@Test
	public void syncStoriesAndTopicParse() throws Exception {
		AppConfig config = new AppConfig(context);
		assertFalse(config.isSynced());
		load(19, "app_identifier", "test");
		// update accepts the sync reply and keeps it, so a new AppConfig at the next line already
		// reads as synced.
		assertTrue(config.update(body));
		AppConfig kept = new AppConfig(context);
		assertTrue(kept.isSynced());
		List<String> labels = new ArrayList<>();
		for (SearchOption option : kept.searchOptions) {
			labels.add(option.id + " " + option.label);
		}
		assertEquals("[1 Wines, 2 Beers, 3 Spirits]", labels.toString());
		// A reply that holds an error instead of data is rejected.
		assertFalse(config.update("{\"error\":{}}"));

		JSONArray stories = load(20, "app_identifier", "test").getJSONArray("stories");
		assertEquals(stories.length(), HomeViewHolder.fromJson(stories).size());

		SearchState state = new SearchState();
		state.load(load(1, "app_id", 1));
		assertEquals("Wines", state.getAppName());
		assertEquals(6, state.getSortOptions().size());
		assertEquals(6, state.getFilters().length);
		assertEquals("name", state.getTitleSpec());
		assertTrue(state.getTertiarySpec().get("price").getDataType() == 2);
		// With app_id 0, the topic comes from the url, here topic 2.
		state.load(load(1, "app_id", 0, "url", "app://srp/2"));
		assertEquals(2, state.getAppId());
		assertEquals(5, state.getFilters().length);
	}

	@Test
	public void resultsFilteredSortedAndPaged() throws Exception {
		// Topic 1 has 24 listings: page 0 holds 20, page 1 holds the other 4, and page 2 is empty.
		assertEquals("101 102 103 104 105 106 107 108 109 110 111 112 113 114 115 116 117 118 119 120", page(1, 0, null));
		assertEquals("121 122 123 124", page(1, 1, ""));
		assertEquals("", page(1, 2, ""));
		// "=" matches without regard to case, and several values in one clause match any of them.
		assertEquals("101 102 103 104 105 106 107 108 109 110", page(1, 0, clause(0, "style", "=", "red")));
		assertEquals("108 111", page(1, 0, clause(0, "country", "LIKE", "new zea")));
		// Two clauses must both hold. BETWEEN takes a lower and an upper bound, both inclusive.
		assertEquals("111 115 116 118", page(1, 0, clause(0, "style", "=", "White") + clause(1, "price", "BETWEEN", "10.0", "15.0")));
		assertEquals("119 120 121 122 123 124", page(1, 0, clause(0, "style", "=", "Rose", "Sparkling")));
		// sort_by and sort_dir replace the topic's default order.
		assertEquals("123 122 124 121", page(1, 0, clause(0, "style", "=", "Sparkling") + "&sort_by=price&sort_dir=ASC"));
		assertEquals("115 109 120 117", page(1, 1, "&sort_by=price&sort_dir=DESC"));
		assertEquals("305 303 304 306 301 302", page(3, 0, ""));
		assertEquals("Cape Chenin", SearchState.parseListings(load(2, "app_id", 1, "page", 0, "filters", "&sort_by=price&sort_dir=ASC")
				.getJSONArray("listings"), "name", "img")[0].getProductName());
	}

	@Test
	public void suggestionsMatchTypedTextInOneTopicOrAll() throws Exception {
		// Code 0 searches every topic. Code 5 limits the search to the given app_id.
		JSONObject all = load(0, "s", "harb");
		assertEquals("harb", all.optString("val"));
		List<String> found = new ArrayList<>();
		for (SearchSuggestion s : SearchSuggestion.fromJsonArray(all.optJSONArray("results"))) {
			found.add(s.type + " " + s.appId + "/" + s.listingId + " " + s.label + " " + s.header);
		}
		// Each topic's first hit carries the topic's name as its header.
		assertEquals("[4 1/108 Harbour Light Pinot Noir Wines, 4 2/201 Harbour Hop IPA Beers]", found.toString());
		assertEquals(1, load(5, "s", "harb", "app_id", 2).getJSONArray("results").length());
		assertEquals(0, load(5, "s", "zzz", "app_id", 1).getJSONArray("results").length());
	}

	@Test
	public void detailReviewsCompareAndFeedback() throws Exception {
		JSONObject detail = load(7, "app_id", 1, "listing_id", 101, "url", "");
		assertEquals(101, detail.optInt("listingId"));
		DetailSection section = new DetailSection(detail.getJSONArray("sections").getJSONObject(0));
		assertTrue(section.cards.length() > 0);
		Parcel parcel = Parcel.obtain();
		section.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		DetailSection copy = DetailSection.CREATOR.createFromParcel(parcel);
		assertEquals(section.title + section.cards, copy.title + copy.cards);
		// With listing_id 0, the listing is found from the url: topic 1, listing 121.
		assertEquals(121, load(7, "app_id", 1, "listing_id", 0, "url", "app://dd/1/121").optInt("listingId"));

		JSONObject reviews = load(9, "app_id", 1, "listing_id", 101).getJSONObject("reviews");
		Review expert = new Review(reviews.getJSONArray("expert").getJSONObject(0), true);
		Review user = new Review(reviews.getJSONArray("user").getJSONObject(0), false);
		// A user review's stars is its rating divided by 5.
		assertTrue(expert.content.length() > 0 && user.rating > 0 && user.stars == (float) user.rating / 5);

		CompareEntry[] pair = {new CompareEntry(101, "a", null), new CompareEntry(102, "b", null)};
		assertEquals("listing_id1=101&listing_id2=102", CompareEntry.toQueryString(pair));
		JSONObject compare = load(18, "app_id", 1, "listing_id1", 101, "listing_id2", 102);
		assertEquals("Colle Alto Chianti", compare.getJSONArray("listings").getJSONObject(1).optString("title"));
		assertEquals("Overview", new DetailSection(compare.getJSONArray("sections").getJSONObject(0)).title);

		int received = load(4, "content", "Más vinos, please", "email", "a@b.c", "version", "1", "app_identifier", "test", "device_id", "d").getInt("received");
		// received is the count of feedback entries after this one was added, so received - 1
		// indexes it.
		assertEquals("Más vinos, please", AppTestSupport.server().feedback().get(received - 1).get("content"));
	}

	@Test
	public void failuresGiveAnotherCode() throws Exception {
		// Listing 999 does not exist, so the reply is 404.
		assertNull(load(7, "app_id", 1, "listing_id", 999));
		assertEquals(404, code);
		// BETWEEN with a single bound is refused with 400.
		assertNull(load(2, "app_id", 1, "page", 0, "filters", clause(0, "price", "BETWEEN", "10")));
		assertEquals(400, code);
		// Request code 3 with no extras ends with code -1 and no results string.
		assertNull(load(3));
		assertEquals(-1, code);
		assertNull(body);
	}
}
