package com.elmevia.android.activity;

import android.content.Intent;
import android.net.Uri;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.util.LastLocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	@Before
	public void newProcess() {
		// SearchState is a process-wide singleton, so its app id is reset before every test to
		// keep one test's topic from carrying into the next.
		SearchState.getInstance().setAppId(0);
	}

	/** app://srp/<appId> opens that topic on a cold start and while the app runs. */
	@Test
	public void deepLinkOpensTopic() {
		ActivityController<MainActivity> controller = AppTestSupport.startMain(link(2));
		MainActivity main = controller.get();
		// The topic switch finishes asynchronously, so the test polls for the stored app id
		// instead of checking it straight away.
		AppTestSupport.waitFor("topic 2", () -> LastLocationProvider.getLastAppId(main) == 2);
		assertEquals(1, main.bottomBar.getCurrentTabPosition());
		assertTrue(AppTestSupport.visibleTexts(main.getWindow().getDecorView()).contains("Beers"));

		controller.newIntent(link(3));
		AppTestSupport.waitFor("topic 3", () -> LastLocationProvider.getLastAppId(main) == 3);
		assertTrue(AppTestSupport.visibleTexts(main.getWindow().getDecorView()).contains("Spirits"));
	}

	/** A notification opens Top Stories; tab and appId extras open that tab. */
	@Test
	public void extrasOpenTabs() {
		Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification", true);
		ActivityController<MainActivity> controller = AppTestSupport.startMain(notification);
		MainActivity main = controller.get();
		assertEquals(0, main.bottomBar.getCurrentTabPosition());
		assertTrue(main.storiesFragment.isVisible());

		controller.newIntent(new Intent(main, MainActivity.class).putExtra("tab", "bookmark"));
		AppTestSupport.waitFor("bookmarks", () -> main.bookmarkFragment != null && main.bookmarkFragment.isVisible());
		assertEquals(2, main.bottomBar.getCurrentTabPosition());

		controller.newIntent(new Intent(main, MainActivity.class).putExtra("appId", 3));
		AppTestSupport.waitFor("topic 3", () -> LastLocationProvider.getLastAppId(main) == 3);
		assertEquals(1, main.bottomBar.getCurrentTabPosition());
		assertTrue(main.topicFragment.isVisible());
	}

	private static Intent link(int appId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("app://srp/" + appId));
	}
}
