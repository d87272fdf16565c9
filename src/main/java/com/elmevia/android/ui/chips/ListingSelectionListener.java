/*
 * Runs a synchronous listing lookup for the chips dropdown. search sends a code 5 load with the
 * term, the current app id and a receiver. It then blocks on a latch until Reply counts it down or
 * 20 seconds pass. Afterwards it parses the "data" object's "results" array into CompareEntry
 * items.
 */
package com.elmevia.android.ui.chips;

import android.os.Bundle;
import android.text.TextUtils;

import com.elmevia.android.adapter.FilterListAdapter;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Looks up listings of the current topic for the chips input. search runs on the filter thread
 * and waits there for the suggestion request (code 5); only listing suggestions are kept.
 */
class ListingSelectionListener implements FilterListAdapter.ResultProvider<CompareEntry> {

	private final ChipsView owner;

	ListingSelectionListener(ChipsView owner) {
		this.owner = owner;
	}

	@Override
	public List<CompareEntry> search(String term) {
		ArrayList<CompareEntry> entries = new ArrayList<CompareEntry>();
		Reply reply = new Reply();
		ServiceReceiver receiver = new ServiceReceiver(null);
		receiver.setResultListener(reply);
		Bundle extras = new Bundle();
		extras.putString("s", term);
		extras.putInt("app_id", SearchState.getInstance().getAppId());
		extras.putParcelable("receiver", receiver);
		// The receiver in the extras is how the loader's answer reaches Reply.
		DataLoader.getInstance().load(owner.getContext(), 5, extras);
		try {
			// await returns false on timeout instead of throwing. In that case, or when the result
			// code was not 1, body stays null, parsing throws, and the catch leaves the list
			// empty.
			reply.done.await(20, TimeUnit.SECONDS);
			JSONObject data = new JSONObject(reply.body).getJSONObject("data");
			for (SearchSuggestion s : SearchSuggestion.fromJsonArray(data.optJSONArray("results"))) {
				// For example, a result with type 4, listing_id 12 and an empty img becomes an
				// entry with id 12 and a null image.
				if (s.type == 4) {
					entries.add(new CompareEntry(s.listingId, s.name, TextUtils.isEmpty(s.imageUrl) ? null : s.imageUrl));
				}
			}
		} catch (Exception e) {
			// No suggestions when the request fails or times out.
		}
		return entries;
	}

	private static class Reply implements ServiceReceiver.ResultListener {
		/**
		 * The count of one is released on every reply, success or not. Its await also makes the
		 * body written on the receiver side visible to the waiting thread.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		String body;

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultCode == 1) {
				body = resultData.getString("results");
			}
			done.countDown();
		}
	}
}
