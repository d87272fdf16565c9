/*
 * Robolectric tests for the listing detail screen. Each test builds the intent that
 * AppUtils.openDetail sends, starts DetailActivity with it, and waits for the DetailFragment to
 * report it has loaded from the test server before checking any views. Helpers search the view
 * tree depth-first, read the toolbar menu, and follow recorded starts into DetailSectionActivity
 * or a chooser's wrapped intent. The cases cover the header and gallery, the section grid against
 * inline sections, the bookmark toggle and its cap, the share and browser URLs, retries, rotation,
 * and rows and tables measured with no data.
 */
package com.elmevia.android.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.db.bookmark.BookmarkContentProvider;
import com.elmevia.android.db.bookmark.BookmarkTable;
import com.elmevia.android.fragment.DetailFragment;
import com.elmevia.android.model.Bookmark;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.DetailSectionView;
import com.elmevia.android.ui.DetailSectionsView;
import com.elmevia.android.ui.component.FieldComponentView;
import com.elmevia.android.ui.component.GridComponentView;
import com.elmevia.android.ui.component.ImageGalleryComponent;
import com.elmevia.android.ui.component.ListingTableView;
import com.elmevia.android.ui.component.MapComponent;
import com.elmevia.android.ui.component.SectionComponentView;
import com.elmevia.android.ui.component.TabbedComponentView;
import com.elmevia.android.ui.grid.LabelRow;
import com.elmevia.android.ui.grid.WidgetGrid;
import com.elmevia.android.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import static com.elmevia.android.AppTestSupport.visibleTexts;
import static com.elmevia.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	/**
	 * Replaces the "/API/m" part of the test server's base URL with "/web/" plus the path. For
	 * "1/101" this gives the server root followed by "/web/1/101", the same form that the share
	 * and browser intents are expected to carry.
	 */
	static String web(String path) {
		return AppTestSupport.server().baseUrl().replace("/API/m", "/web/" + path);
	}

	/** The intent a results row sends through AppUtils.openDetail. */
	static Intent detailIntent(int appId, int listingId) {
		// A bare Activity serves only as the caller. Robolectric records the start that openDetail
		// makes instead of running it, so getNextStartedActivity can hand that intent back.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.openDetail(from, appId, listingId, "Wines", web(appId + "/" + listingId));
		return shadowOf(from).getNextStartedActivity();
	}

	static DetailActivity start(Intent intent) {
		return startController(intent).get();
	}

	static ActivityController<DetailActivity> startController(Intent intent) {
		// Called only to make sure the test server exists before the activity sends its first
		// request.
		AppTestSupport.server();
		// setup() runs create, start and resume, so the fragment has already asked for its data
		// when polling begins.
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		// The cast requires the layout to hold a DetailFragment under detail_fragment; the wait
		// ends only when that fragment reports it is loaded.
		waitFor("the detail", () -> ((DetailFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.detail_fragment)).isLoaded());
		return controller;
	}

	/**
	 * Searches depth-first in pre-order: the view itself is tested before its children, and the
	 * first match in child order wins. Returns null when no view in the tree matches.
	 */
	static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		// Because the instanceof check is part of the loop condition, a leaf view ends the loop
		// before any cast is tried.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Class.cast passes null through, so a missing type yields null, and callers that chain a
		// call on the result then throw a NullPointerException.
		return type.cast(find(view, type::isInstance));
	}

	static Menu menu(Activity activity) {
		// Uses the first Toolbar found under the decor view.
		return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
	}

	/** The intent a chooser started from the activity offers. */
	static Intent chosen(Activity activity) {
		// A chooser carries its real target in EXTRA_INTENT, so this unwraps it. Reading the next
		// started activity also consumes that recorded start.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Registers an activity that handles ACTION_VIEW for http URLs, so a view intent for a listing
	 * URL resolves to this package.
	 */
	static void installBrowser() throws Exception {
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("http");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	private static void kinds(View view, Set<String> into) {
		// Adds the simple class name of this view and of every descendant to one set, so a kind
		// that appears many times is counted once.
		into.add(view.getClass().getSimpleName());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			kinds(((ViewGroup) view).getChildAt(i), into);
		}
	}

	/** Taps a tile of the sections grid and starts the section screen as the app would. */
	private static DetailSectionActivity openSection(DetailActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.detail_sections_grid);
		// The grid must already be laid out, so that a child exists at that index; the position is
		// passed as both the position and the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// The tap only records the start, so the recorded intent is taken here and
		// DetailSectionActivity is built and set up from it directly.
		return Robolectric.buildActivity(DetailSectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** Waits for Picasso to show a loaded image; its batching waits on the clock, so the clock moves on. */
	static void waitForImage(String what, ImageView image) {
		waitFor(what, () -> {
			// Each poll moves the shadow clock forward by 50 ms before checking whether the
			// drawable has become a BitmapDrawable.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			return image.getDrawable() instanceof BitmapDrawable;
		});
	}

	private static int iconColor(Menu menu) {
		// Reads the default colour of the bookmark icon, which must be a GradientDrawable; the
		// tests expect 0 when the listing is not bookmarked.
		return ((GradientDrawable) menu.findItem(R.id.action_bookmark).getIcon()).getColor().getDefaultColor();
	}

	@Test
	public void detailShowsHeaderGalleryEveryComponentKindSectionGridAndHighlights() {
		// Listing 101 of app 1 has a three-image gallery and four sections, which appear as a grid
		// of tiles rather than inline.
		DetailActivity activity = start(detailIntent(1, 101));
		assertEquals("Wines", activity.getSupportActionBar().getTitle());
		List<String> texts = visibleTexts(activity.findViewById(R.id.detail_wrap));
		// The first four texts are the title, subtitle, rating and review count, and the next four
		// are the section tiles. The loop below reuses those tiles through texts.get(4 + i) as the
		// expected screen titles.
		assertEquals(Arrays.asList("Belrive Rouge", "Red · France · 2019", "3.5", "2 reviews",
				"Overview", "Against the average", "Similar", "Where it's from"), texts.subList(0, 8));
		ViewPager gallery = activity.findViewById(R.id.image_gallery_pager);
		assertTrue(gallery.isShown() && gallery.getHeight() > 0 && activity.findViewById(R.id.image_gallery_indicator).isShown());
		assertEquals(3, gallery.getAdapter().getCount());
		assertFalse(activity.findViewById(R.id.main_header_image).isShown());
		assertFalse(activity.findViewById(R.id.detail_sections).isShown());
		assertTrue(texts.containsAll(Arrays.asList("4.0 of 5", "A dependable everyday claret with ripe fruit and gentle oak.",
				"Our house red", "Smooth and easy with pasta. Good value.", "See all reviews")));

		Set<String> kinds = new TreeSet<>();
		kinds(activity.findViewById(R.id.detail_header), kinds);
		View section = null;
		// Opens each of the four tiles in turn, checks that its screen title matches the tile, and
		// gathers every view class the sections build. When the loop ends, section holds the
		// content of the last section.
		for (int i = 0; i < 4; i++) {
			DetailSectionActivity screen = openSection(activity, i);
			assertEquals(texts.get(4 + i), screen.getSupportActionBar().getTitle());
			section = screen.findViewById(android.R.id.content);
			kinds(section, kinds);
		}
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("GridComponentView", "HeaderComponent",
				"FullRowComponent", "NarrativeComponent", "FieldComponentView", "TableComponentView",
				"TabbedComponentView", "ListingTableView", "MapComponent", "ImageGalleryComponent")));
		// the last section's tabs switch between the map and the photos
		TabbedComponentView tabs = find(section, TabbedComponentView.class);
		find(tabs, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Photos")).performClick();
		// Measuring the tabs at 1080 px after the tap lets the tab switch settle before the
		// visibilities are read.
		tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(View.GONE, find(tabs, MapComponent.class).getVisibility());
		assertEquals(View.VISIBLE, find(tabs, ImageGalleryComponent.class).getVisibility());
	}

	@Test
	public void twoSectionsShowInlineOpenCollapseAndStayAfterRotationUnderOneHeaderImage() {
		// Listing 202 of app 2 has two sections, so they appear inline under one header image,
		// with no sections grid and no header gallery.
		ActivityController<DetailActivity> controller = startController(detailIntent(2, 202));
		DetailActivity activity = controller.get();
		ImageView image = activity.findViewById(R.id.main_header_image);
		assertFalse(activity.findViewById(R.id.main_header_image_gallery).isShown());
		waitForImage("the header image", image);
		assertFalse(activity.findViewById(R.id.detail_sections_grid).isShown());
		DetailSectionsView sections = activity.findViewById(R.id.detail_sections);
		assertEquals(2, sections.getChildCount());
		DetailSectionView first = (DetailSectionView) sections.getChildAt(0);
		assertTrue(first.isExpanded() && ((DetailSectionView) sections.getChildAt(1)).isExpanded());
		String notes = "Roast coffee, dark chocolate and a creamy head.";
		assertTrue(visibleTexts(sections).containsAll(Arrays.asList("Overview", notes, "Against the average")));
		// The first child of a section view works as its header: clicking it collapses the section
		// and hides the body text.
		first.getChildAt(0).performClick();
		assertFalse(first.isExpanded());
		assertFalse(visibleTexts(sections).contains(notes));

		// recreate() tears the activity down and rebuilds it as a rotation would, so every later
		// check has to go through controller.get() rather than the old reference.
		controller.recreate();
		waitFor("the rotated page", () -> true);
		assertFalse(controller.get().findViewById(R.id.loading_container).isShown());
		assertTrue(visibleTexts(controller.get().findViewById(R.id.detail_wrap)).containsAll(Arrays.asList("Night Owl Stout", notes)));
	}

	@Test
	public void failedDetailLoadRetries() {
		// Only the next /detail request fails, so the first load shows the retry button and the
		// request that the tap sends succeeds.
		AppTestSupport.server().failNext("/detail");
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detailIntent(1, 103)).setup().get();
		View retry = activity.findViewById(R.id.loading_retry);
		waitFor("the retry button", retry::isShown);
		retry.performClick();
		waitFor("the detail", () -> !activity.findViewById(R.id.loading_container).isShown());
		assertEquals("Sierra Roja Reserva", visibleTexts(activity.findViewById(R.id.detail_wrap)).get(0));
	}

	@Test
	public void bookmarkToggledTwiceIsAddedThenRemoved() {
		DetailActivity activity = start(detailIntent(1, 104));
		Menu menu = menu(activity);
		// Listing 104 starts out not bookmarked, with colour 0. The first toggle saves it and the
		// second removes it, and each toggle shows its own toast.
		assertEquals(0, iconColor(menu));
		menu.performIdentifierAction(R.id.action_bookmark, 0);
		assertTrue(new Bookmark(1, 104).exists(activity));
		assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
		assertEquals(0xFFE0A030, iconColor(menu));
		menu.performIdentifierAction(R.id.action_bookmark, 0);
		assertFalse(new Bookmark(1, 104).exists(activity));
		assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, iconColor(menu));
	}

	@Test
	public void storedBookmarkShowsAndAHundredAreTheMost() {
		// Inserts exactly 100 bookmark rows: listing 105 plus listings 1001 to 1099. This fills
		// the store to the limit.
		for (int i = 0; i < 100; i++) {
			ContentValues row = new ContentValues();
			row.put(BookmarkTable.APP_ID, 1);
			row.put(BookmarkTable.LISTING_ID, i == 0 ? 105 : 1000 + i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(BookmarkContentProvider.bookmarksUri, row);
		}
		DetailActivity saved = start(detailIntent(1, 105));
		Menu menu = menu(saved);
		assertEquals(0xFFE0A030, iconColor(menu));
		// Toggling a stored bookmark twice removes it and then saves it again. The count is back
		// at 100 afterwards, so re-adding into a slot that was just freed is allowed.
		menu.performIdentifierAction(R.id.action_bookmark, 0);
		menu.performIdentifierAction(R.id.action_bookmark, 0);
		assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
		assertEquals(100, Bookmark.getCount(saved));

		// With 100 already stored, a new listing is refused: the toast states the limit, nothing
		// is saved, and the icon colour stays 0.
		DetailActivity other = start(detailIntent(1, 106));
		menu(other).performIdentifierAction(R.id.action_bookmark, 0);
		assertEquals("You can keep at most 100 bookmarks", ShadowToast.getTextOfLatestToast());
		assertFalse(new Bookmark(1, 106).exists(other));
		assertEquals(0, iconColor(menu(other)));
	}

	@Test
	public void shareAndOpenInBrowserSendTheListingUrl() throws Exception {
		// The browser has to be registered before the activity starts, so that the browser action
		// can resolve the listing URL to it.
		installBrowser();
		DetailActivity activity = start(detailIntent(1, 101));
		menu(activity).performIdentifierAction(R.id.action_share, 0);
		// The shared text is the title, " - ", and the listing URL with share tracking parameters.
		// The browser action sends the same URL with referral parameters instead.
		assertEquals("Belrive Rouge - " + web("1/101?utm_source=gq-android&utm_medium=app-share&utm_campaign=gq-app-share"),
				chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
		menu(activity).performIdentifierAction(R.id.action_browser, 0);
		Intent view = chosen(activity);
		assertEquals("org.example.browser", view.getPackage());
		assertEquals(web("1/101?utm_source=gq-android&utm_medium=app-referral&utm_campaign=gq-app-referral"), view.getDataString());
	}

	@Test
	public void appLinkAndListingRowsInASectionOpenTheirDetail() {
		// Tile 2 is the "Similar" section, which holds both a field link and a listing row.
		DetailSectionActivity similar = openSection(start(detailIntent(1, 101)), 2);
		View content = similar.findViewById(android.R.id.content);
		find(content, FieldComponentView.class).performClick();
		Intent link = shadowOf(similar).getNextStartedActivity();
		assertEquals("app://dd/1/107", link.getDataString());
		assertEquals(DetailActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertEquals("Pinot du Lac", visibleTexts(start(link).findViewById(R.id.detail_wrap)).get(0));

		find(content, WidgetGrid.class).performClick();
		// Clicking the listing row's WidgetGrid starts the detail for the same listing as the
		// link.
		DetailActivity row = start(shadowOf(similar).getNextStartedActivity());
		assertEquals("Pinot du Lac", visibleTexts(row.findViewById(R.id.detail_wrap)).get(0));
	}

	@Test
	public void tableRowsWithoutColumnsOrWidthMeasureEmpty() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, FieldInfo> style = SearchState.parseFieldMap(new JSONArray().put(new JSONObject().put("key", "style")
				.put("name", "Style").put("display_type", "text")));
		// The first template has no columns and the second has one column. Both templates are used
		// for a LabelRow and for a WidgetGrid.
		String[][] templates = {{}, {"style"}};
		for (String[] template : templates) {
			for (View row : List.of(new LabelRow(activity, template, style, null, null), new WidgetGrid(activity, template, style, null, null))) {
				// The width spec is 320 for the empty template and 0 for the one-column template,
				// and both are UNSPECIFIED. In every case the measured height must still be
				// positive.
				row.measure(View.MeasureSpec.makeMeasureSpec(template.length == 0 ? 320 : 0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
				assertTrue(row.getMeasuredHeight() > 0);
			}
		}
	}

	@Test
	public void replyWithoutDataOffersRetry() {
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detailIntent(1, 101)).setup().get();
		DetailFragment fragment = (DetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
		// Feeds the fragment an empty JSON object as the reply to request 1. A reply with no data
		// must end with the retry button shown.
		fragment.setListing(1, 101);
		AppTestSupport.reply(fragment, 1, "{}");
		assertTrue(activity.findViewById(R.id.loading_retry).isShown());
	}

	@Test
	public void sectionScreenBuildsItsSectionAgainAfterRotation() {
		DetailActivity detail = start(detailIntent(1, 101));
		GridView grid = detail.findViewById(R.id.detail_sections_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<DetailSectionActivity> controller = Robolectric.buildActivity(DetailSectionActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		// After the rebuild, the section's component must be created again with the new activity
		// as its context, which assertSame checks.
		controller.recreate();
		SectionComponentView section = find(controller.get().findViewById(android.R.id.content), SectionComponentView.class);
		assertSame(controller.get(), section.getContext());
		assertEquals("Overview", controller.get().getSupportActionBar().getTitle());
	}

	@Test
	public void reloadedDetailShowsItsSectionsHighlightsAndRatingsOnce() {
		ActivityController<DetailActivity> controller = startController(detailIntent(2, 202));
		DetailActivity activity = controller.get();
		ViewGroup overview = activity.findViewById(R.id.detail_review_overview);
		assertFalse(overview.isShown());
		for (int i = 0; i < 2; i++) {
			// Sends the same intent for listing 205 twice and waits for each reload. Views added
			// on a load would then show up doubled unless the earlier ones were cleared, which the
			// counts below would catch.
			controller.newIntent(detailIntent(2, 205));
			waitFor("the reloaded detail", () -> !activity.findViewById(R.id.loading_container).isShown());
		}
		assertTrue(overview.isShown());
		// the average, the stars, the count and the two categories
		assertEquals(5, overview.getChildCount());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.detail_review_highlight)).getChildCount());
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.detail_sections)).getChildCount());
	}

	@Test
	public void cardWithoutCellsMeasuresAndUnlinkedTableCollapsesLikeALinkedOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int exactly = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
		// A grid card whose data and fields are both empty must still measure and lay out without
		// failing.
		View grid = new GridComponentView(activity, new JSONObject("{\"style\":\"Overview\",\"data\":[],\"fields\":[]}"), true);
		grid.measure(exactly, View.MeasureSpec.UNSPECIFIED);
		grid.layout(0, 0, 1080, grid.getMeasuredHeight());

		int[] heights = new int[2];
		// Builds the same seven-row, fixed-height table twice, first with no_links false and then
		// true. The two measured heights must be equal.
		for (int n = 0; n < 2; n++) {
			JSONArray data = new JSONArray();
			for (int i = 0; i < 7; i++) {
				data.put(new JSONObject().put("id", i).put("name", "Wine " + i).put("url", web("1/" + i))
						.put("values", new JSONObject().put("name", "Wine " + i)));
			}
			View table = new ListingTableView(activity, new JSONObject().put("template", new JSONArray().put("name"))
					.put("fields", new JSONArray().put(new JSONObject().put("key", "name").put("name", "Name")))
					.put("options", new JSONObject().put("title_field", "name").put("fixed_height", true).put("no_links", n == 1))
					.put("data", data));
			table.measure(exactly, View.MeasureSpec.UNSPECIFIED);
			heights[n] = table.getMeasuredHeight();
		}
		assertEquals(heights[0], heights[1]);
	}
}
