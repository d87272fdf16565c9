/*
 * Drives MainActivity from a launcher intent through its first sync, the drawer, the bottom bar,
 * the Top Stories list and the Bookmarks list. It also binds two home card holders outside the
 * activity. start builds the activity as it is and lets the sync run, while startSynced goes
 * through AppTestSupport.startMain; both store the controller and activity in fields that the
 * helpers read. settle advances the main looper in 50 ms steps and draws a frame each time, and
 * tab and deliverStartedIntent call it after acting. Robolectric only records starts, so intents
 * aimed at MainActivity itself are fed back through newIntent.
 */
package com.elmevia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.fragment.SyncDialogFragment;
import com.elmevia.android.model.Bookmark;
import com.elmevia.android.model.SearchOption;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.home.HomeItem;
import com.elmevia.android.ui.home.HomeViewHolder;
import com.elmevia.android.ui.home.ListingListHolder;
import com.elmevia.android.ui.home.VizViewHolder;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.elmevia.android.AppTestSupport.visibleTexts;
import static com.elmevia.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity started as the launcher starts it: sync, drawer, bottom bar, Top Stories and Bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by start or startSynced and replaced on each restart. The helpers always work on the
	 * current pair.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// Makes sure the test server is running before any activity sends a request.
		AppTestSupport.server();
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
		activity = controller.get();
	}

	private Fragment syncDialog() {
		// Returns null once the sync dialog fragment has been removed, which the tests treat as
		// the end of the sync.
		return activity.getSupportFragmentManager().findFragmentByTag("dialog_sync");
	}

	private void startSynced() {
		controller = AppTestSupport.startMain(launcher());
		activity = controller.get();
	}

	/** Runs the main looper and draws frames, as a device does, until animations and short delays are over. */
	private void settle() {
		// A 1×1 bitmap is enough to draw into. Drawing is what moves frame-driven animations
		// forward. Twenty 50 ms steps cover one second of looper time.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	private void tab(int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	private static boolean shown(Fragment fragment) {
		// A null fragment counts as not shown, since the activity creates some tab fragments only
		// when their tab is first opened.
		return fragment != null && fragment.isVisible();
	}

	private List<String> toolbarTexts() {
		return visibleTexts(activity.toolbar);
	}

	/** The started intent handed back to the single-top MainActivity, as Android does. */
	private void deliverStartedIntent() {
		// Takes the recorded start, checks that it targets MainActivity, and delivers it with
		// newIntent as a single-top activity would receive it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		controller.newIntent(intent);
		settle();
	}

	@Test
	public void firstStartShowsSyncDialogUntilSyncedAndLaterStartsSkipIt() {
		start();
		// The first start on an empty store shows the sync dialog, which holds a spinner.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.loading_spinner));
		waitFor("the sync", () -> syncDialog() == null);
		assertFalse(dialog.isShowing());
		assertTrue(FtbApplication.getModelManager().isSynced());
		tab(R.id.menu_stories);
		assertTrue(shown(activity.storiesFragment));

		// Destroying the activity and starting again keeps the synced model, so the second start
		// adds no sync dialog.
		controller.pause().stop().destroy();
		start();
		assertNull(syncDialog());
		// ShadowDialog still lists the dialog from the first start, so a count of exactly one
		// means the second start showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		tab(R.id.menu_bookmarks);
		assertTrue(shown(activity.bookmarkFragment));
	}

	@Test
	public void failedSyncOffersRetryAndRetrySyncsAgain() throws IOException {
		int closedPort;
		// Binding to port 0 gets a free port, and closing the socket right away leaves that port
		// with nothing listening, so connections to it fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// ApiClient reads api.base.url once, so the sync is sent through a proxy on a closed port instead.
		ProxySelector real = ProxySelector.getDefault();
		// Every URI is routed through an HTTP proxy on the closed port, so the sync fails without
		// changing the server address.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		View retry;
		try {
			start();
			retry = ((SyncDialogFragment) syncDialog()).getDialog().findViewById(R.id.loading_retry);
			waitFor("the retry button", retry::isShown);
		} finally {
			// The real selector is put back before the retry, so the retried sync reaches the
			// server again.
			ProxySelector.setDefault(real);
		}
		assertFalse(FtbApplication.getModelManager().isSynced());
		retry.performClick();
		waitFor("the sync", () -> syncDialog() == null);
		tab(R.id.menu_stories);
		assertTrue(shown(activity.storiesFragment));
	}

	@Test
	public void drawerListsTopicsAndItsRowsOpenTabs() {
		startSynced();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View toggle = null;
		// Takes the last ImageButton among the toolbar's children as the drawer toggle.
		for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
			if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
				toggle = activity.toolbar.getChildAt(i);
			}
		}
		toggle.performClick();
		settle();
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

		View drawerView = activity.findViewById(R.id.drawer);
		List<SearchOption> topics = FtbApplication.getModelManager().searchOptions;
		assertTrue(topics.size() > 1);
		List<String> texts = visibleTexts(drawerView);
		for (SearchOption topic : topics) {
			assertTrue(texts + " lacks " + topic.title, texts.contains(topic.title));
		}

		// Uses the last topic in the list, so the chosen topic is one of at least two.
		SearchOption topic = topics.get(topics.size() - 1);
		// Clicks every touchable drawer view whose visible texts include that topic's title.
		for (View row : drawerView.getTouchables()) {
			if (visibleTexts(row).contains(topic.title)) {
				row.performClick();
			}
		}
		// The drawer row starts MainActivity, and only after that intent is delivered do the
		// drawer close and the topic tab show.
		deliverStartedIntent();
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals(1, activity.bottomBar.getCurrentTabPosition());
		assertTrue(shown(activity.topicFragment));
		assertEquals(topic.id, SearchState.getInstance().getAppId());

		drawerView.findViewById(R.id.drawer_bookmark).performClick();
		deliverStartedIntent();
		assertTrue(shown(activity.bookmarkFragment));
		drawerView.findViewById(R.id.drawer_stories).performClick();
		deliverStartedIntent();
		assertTrue(shown(activity.storiesFragment));
		assertFalse(shown(activity.bookmarkFragment));
	}

	@Test
	public void bottomBarSwitchesTabsKeepingEachFragmentWithItsTitle() {
		startSynced();
		tab(R.id.menu_stories);
		Fragment stories = activity.storiesFragment;
		assertTrue(shown(stories));
		assertTrue(toolbarTexts().contains("Top Stories"));

		tab(R.id.menu_srp);
		Fragment topic = activity.topicFragment;
		assertTrue(shown(topic));
		assertFalse(shown(stories));
		settle();
		int appId = SearchState.getInstance().getAppId();
		// Only the label of the current topic may appear in the toolbar; every other topic's label
		// must be absent.
		for (SearchOption option : FtbApplication.getModelManager().searchOptions) {
			assertEquals(option.id == appId, toolbarTexts().contains(option.label));
		}

		tab(R.id.menu_bookmarks);
		Fragment bookmarks = activity.bookmarkFragment;
		assertTrue(shown(bookmarks));
		assertFalse(shown(topic));
		assertTrue(toolbarTexts().contains("Bookmarks"));

		// Goes round all three tabs once more. The activity must reuse the fragments it first
		// created, and the Top Stories title must come back.
		tab(R.id.menu_stories);
		tab(R.id.menu_srp);
		tab(R.id.menu_bookmarks);
		tab(R.id.menu_stories);
		assertSame(stories, activity.storiesFragment);
		assertSame(topic, activity.topicFragment);
		assertSame(bookmarks, activity.bookmarkFragment);
		assertTrue(toolbarTexts().contains("Top Stories"));
	}

	@Test
	public void topStoriesBindsEveryKindAndCardsOpenTheirTargets() {
		startSynced();
		tab(R.id.menu_stories);
		RecyclerView list = (RecyclerView) activity.storiesFragment.getView();
		// The list counts as ready once it holds more than five items and the fragment has stopped
		// loading.
		waitFor("the stories", () -> list.getAdapter().getItemCount() > 5 && !activity.storiesFragment.isLoading());

		Set<String> opened = new TreeSet<>();
		Set<Integer> kinds = new TreeSet<>();
		String storyUrl = null;
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Each row is scrolled into view and settled first, because RecyclerView gives a
			// holder only for an attached position.
			list.scrollToPosition(i);
			settle();
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			kinds.add(holder.getItemViewType());
			View card = holder.itemView;
			// Some rows are horizontal lists themselves, and others contain one under
			// home_listing_container. In both cases the first inner card is the one checked and
			// clicked.
			if (card instanceof RecyclerView) {
				card = ((RecyclerView) card).getChildAt(0);
			} else if (card.findViewById(R.id.home_listing_container) != null) {
				card = ((RecyclerView) card.findViewById(R.id.home_listing_container)).getChildAt(0);
			}
			assertFalse("nothing bound in kind " + holder.getItemViewType(), visibleTexts(card).isEmpty()
					&& visibleTexts(holder.itemView).isEmpty());
			if (card.hasOnClickListeners()) {
				card.performClick();
				Intent intent = shadowOf(activity).getNextStartedActivity();
				// Records view type and the target's class name with its package removed by the
				// regex, for example "6:DetailActivity".
				opened.add(holder.getItemViewType() + ":" + intent.getComponent().getClassName().replaceAll(".*\\.", ""));
				// For the first clickable card of view type 4, keeps the started URL and checks
				// that the title extra equals the card's first text.
				if (holder.getItemViewType() == 4 && storyUrl == null) {
					storyUrl = intent.getStringExtra("url");
					assertEquals(visibleTexts(card).get(0), intent.getStringExtra("title"));
				}
			}
		}
		// TreeSet orders the view types numerically, so the string shows exactly which kinds the
		// feed bound, in order.
		assertEquals("[2, 3, 4, 5, 6, 8, 9]", kinds.toString());
		assertEquals("[3:MainActivity, 4:StoryWebActivity, 5:WebActivity, 6:DetailActivity, 8:DetailActivity, "
				+ "9:MainActivity]", opened.toString());
		assertTrue(storyUrl, storyUrl.startsWith(AppTestSupport.server().baseUrl().replace("/API/m", "/web/story/")));
	}

	@Test
	public void bookmarksListsSavedListingsAndOpensTheirDetail() {
		startSynced();
		tab(R.id.menu_bookmarks);
		View root = activity.bookmarkFragment.getView();
		ListView list = (ListView) root.findViewById(R.id.bookmarks_list);
		// With no bookmarks saved, the empty view shows and the list has no rows.
		assertTrue(root.findViewById(R.id.bookmarks_empty).isShown());
		assertEquals(0, list.getCount());

		SearchOption topic = FtbApplication.getModelManager().searchOptions.get(0);
		// The bookmark is saved directly. Switching away and back makes the Bookmarks tab show it.
		new Bookmark(topic.id, 121).save(activity);
		tab(R.id.menu_stories);
		tab(R.id.menu_bookmarks);
		assertFalse(root.findViewById(R.id.bookmarks_empty).isShown());
		assertEquals(1, list.getCount());
		// The row's first text starts with the topic's label.
		assertTrue(visibleTexts(list).toString(), visibleTexts(list).get(0).startsWith(topic.label));

		// A tap on the row must start DetailActivity with the bookmark's appId and listingId as
		// extras.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(topic.id, intent.getIntExtra("appId", 0));
		assertEquals(121, intent.getIntExtra("listingId", 0));
	}

	/** A home strip of n cards as the stand-in's feed sends it, bound and laid out 320 px wide. */
	private static View strip(Activity context, int n) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 0; i < n; i++) {
			data.put(new JSONObject().put("id", i).put("name", "Card " + i).put("img", "http://127.0.0.1:9/l.png").put("url", "app://dd/1/10" + i));
		}
		// fromJson parses the feed array into home items. The single ListingList entry becomes the
		// item at index 0.
		HomeItem item = HomeViewHolder.fromJson(new JSONArray().put(new JSONObject().put("type", "ListingList")
				.put("background", "http://127.0.0.1:9/bg.png").put("title", "Top").put("data", data))).get(0);
		ListingListHolder holder = new ListingListHolder(LayoutInflater.from(context), new FrameLayout(context));
		holder.bind(item, Picasso.with(context));
		layout(holder.itemView);
		return holder.itemView;
	}

	private static void layout(View view) {
		// Measures at exactly 320 px wide with unlimited height, then lays the view out at its
		// measured size.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Test
	public void homeStripKeepsItsGapAndTitleBeforeTheCardsAndVizWithoutWidthBinds() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		View few = strip(context, 2);
		View title = few.findViewById(R.id.home_listing_title);
		RecyclerView cards = (RecyclerView) few.findViewById(R.id.home_listing_container);
		int[] widths = new int[2];
		for (int i = 0; i < 2; i++) {
			// Fires a global layout on the card list and then lays the strip out again, twice
			// over. The title's width must not change on the second pass.
			cards.getViewTreeObserver().dispatchOnGlobalLayout();
			layout(few);
			widths[i] = title.getWidth();
		}
		// With two cards the expected title width is 320 minus 2 × 80, which is 160 px.
		assertEquals(320 - 2 * 80, widths[0]);
		assertEquals(widths[0], widths[1]);

		View many = strip(context, 10);
		cards = (RecyclerView) many.findViewById(R.id.home_listing_container);
		// After the ten-card strip scrolls 10 px, the title's right edge must still sit at or left
		// of the first card's left edge.
		cards.scrollBy(10, 0);
		title = many.findViewById(R.id.home_listing_title);
		assertTrue(title.getX() + " " + cards.getChildAt(0).getLeft(), title.getX() + title.getWidth() <= cards.getChildAt(0).getLeft());

		// A Viz item bound in a 320 px layout must show its app_name text.
		HomeItem viz = HomeViewHolder.fromJson(new JSONArray().put(new JSONObject().put("type", "Viz").put("app_name", "Wines")
				.put("url", "app://srp/1").put("img", "http://127.0.0.1:9/v.png").put("title", "Chart"))).get(0);
		VizViewHolder holder = new VizViewHolder(LayoutInflater.from(context), new FrameLayout(context));
		holder.bind(viz, Picasso.with(context));
		layout(holder.itemView);
		assertEquals("Wines", ((TextView) holder.itemView.findViewById(R.id.widget_app_name)).getText().toString());
	}
}
