/*
 * Robolectric tests of the topic filters and of the query string they build. On a phone-sized
 * screen the filters sit in a drawer opened from the menu, and changes reach the results list only
 * when Done is pressed; reset then brings back the default header. On a wide landscape screen the
 * side panel is shown at once, and every change sends a new query to the topic, which the second
 * test records. The last test checks how a range filter with one median reports its value.
 */
package com.elmevia.android.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.Listing;
import com.elmevia.android.ui.filter.RangeFilter;
import com.elmevia.android.ui.widget.RangeSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterQueryTest {

	@Test
	public void drawerFiltersAndSortChangeTheResultsAndResetClearsThem() {
		// The topic starts with 20 result rows.
		MainActivity activity = TopicTab.start(TopicTab.launcher(), 20).get();
		TopicFragment topic = TopicTab.topic(activity);
		SearchResultsFragment srp = topic.srpFragment;
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		TopicTab.settle(activity);
		FilterFragment filters = topic.filterFragment;
		assertTrue(filters.getView().isShown());

		TopicTab.find(filters.getView(), EditText.class).get(0).setText("Red");
		RangeSeekBar<Integer> price = TopicTab.find(filters.getView(), RangeSeekBar.class).get(0);
		// Halving the bar's absolute maximum sets the upper price limit; later the results all
		// stay under 16.
		price.setSelectedMaxValue(price.getAbsoluteMaxValue() / 2);
		((Spinner) filters.sortView.findViewById(R.id.sort_spinner)).setSelection(2);
		TopicTab.settle(activity);
		filters.sortView.findViewById(R.id.sort_dir).performClick();
		TextView snackbar = filters.getView().findViewById(R.id.filter_snackbar_text);
		assertEquals("3 filters set", snackbar.getText().toString());
		// Still 20 rows, because nothing is applied while the drawer is open.
		assertEquals(20, srp.adapter.getCount());

		filters.getView().findViewById(R.id.filter_done).performClick();
		TopicTab.settle(activity);
		assertFalse(filters.getView().isShown());
		TopicTab.waitRows(activity, 4);
		// Every row must have style Red, a price under 16, and a price not lower than the row
		// before it, so the results are in ascending price order after the direction tap.
		for (int i = 0; i < 4; i++) {
			Listing row = srp.adapter.getItem(i);
			assertEquals("Red", row.values.get("style"));
			assertTrue(Float.parseFloat(row.values.get("price")) < 16);
			assertTrue(i == 0 || Float.parseFloat(row.values.get("price")) >= Float.parseFloat(srp.adapter.getItem(i - 1).values.get("price")));
		}
		// Draws the header row at 1080 pixels wide; its texts run as label, filter summary, label,
		// sort key.
		List<String> header = TopicTab.drawnTexts(srp.listView.getAdapter().getView(0, null, srp.listView), 1080);
		assertTrue(header.toString(), header.get(1).matches("Price: < 15\\.\\d+, Style: Red") && header.get(3).equals("Price"));

		shadowOf(activity).clickMenuItem(R.id.action_filter);
		TopicTab.settle(activity);
		filters.getView().findViewById(R.id.filter_reset).performClick();
		assertEquals("Filters cleared", snackbar.getText().toString());
		TopicTab.settle(activity);
		filters.getView().findViewById(R.id.filter_done).performClick();
		TopicTab.settle(activity);
		TopicTab.waitRows(activity, 20);
		// After reset and Done, the header shows no filters and the default order.
		assertEquals(List.of("Showing", "All", "Ordered by", "Featured"), TopicTab.drawnTexts(srp.listView.getAdapter().getView(0, null, srp.listView), 1080));
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void sidePanelFiltersBuildOneClausePerFilterAndSortOnlyWhenChanged() {
		MainActivity activity = TopicTab.start(TopicTab.launcher(), 20).get();
		TopicFragment topic = TopicTab.topic(activity);
		FilterFragment filters = topic.filterFragment;
		assertTrue(filters.getView().isShown());
		List<String> queries = new ArrayList<>();
		// Records each query the panel builds and still passes it on, so the results keep
		// updating.
		filters.setQueryListener(query -> {
			queries.add(query);
			topic.onFilterQueryChanged(query);
		});

		List<EditText> texts = TopicTab.find(filters.getView(), EditText.class);
		// A text of only spaces adds no clause. The third field's text is trimmed, and its inner
		// space is encoded as +.
		texts.get(0).setText("   ");
		texts.get(2).setText(" Pinot Noir ");
		RangeSeekBar<Integer> price = TopicTab.find(filters.getView(), RangeSeekBar.class).get(0);
		price.setSelectedMinValue(price.getAbsoluteMaxValue() / 2);
		((Spinner) filters.sortView.findViewById(R.id.sort_spinner)).setSelection(1);
		TopicTab.settle(activity);
		// The first query has no clauses, and the grape filter then gets index 0. Once price is
		// set, price takes index 0 and grape moves to 1. sort_by and sort_dir appear only in the
		// query built after the spinner moves.
		assertEquals(List.of("", "&filters[0][0]=grape&filters[0][1]=LIKE&filters[0][2]=Pinot+Noir"), queries.subList(0, 2));
		assertTrue(queries.get(3), queries.get(3).matches("&filters\\[0]\\[0]=price&filters\\[0]\\[1]=BETWEEN"
				+ "&filters\\[0]\\[2]\\[]=15\\.\\d+&filters\\[0]\\[2]\\[]=45\\.0"
				+ "&filters\\[1]\\[0]=grape&filters\\[1]\\[1]=LIKE&filters\\[1]\\[2]=Pinot\\+Noir&sort_by=rating&sort_dir=DESC"));
		TopicTab.waitRows(activity, 3);
		SearchResultsFragment srp = topic.srpFragment;
		// The three matching listings, in descending rating order.
		assertEquals(List.of(107, 124, 108), List.of(srp.adapter.getItem(0).id, srp.adapter.getItem(1).id, srp.adapter.getItem(2).id));
	}

	@Test
	public void rangeWithOneMedianSelectsNumbers() throws Exception {
		// The range runs from 0 to 20 with one median at 10.
		RangeFilter filter = new RangeFilter(new JSONObject().put("key", "abv").put("min", 0).put("max", 20)
				.put("medians", new JSONArray().put(10)));
		View view = filter.createView(Robolectric.buildActivity(Activity.class).setup().get());
		RangeSeekBar<Integer> bar = TopicTab.find(view, RangeSeekBar.class).get(0);
		// Setting the top to half of the bar's own maximum reads back as "< 10.0", the median
		// written with one decimal.
		bar.setSelectedMaxValue(bar.getAbsoluteMaxValue() / 2);
		assertEquals("< 10.0", filter.getValue());
	}
}
