/*
 * Robolectric tests of the in-app web pages. One test signs in from the drawer. It checks the
 * loaded login URL and the title, and drives the progress bar through the shadow's chrome client.
 * It then reads the page the sign-in leads to from the test server, calls the page's android.login
 * with the id found there and checks that the id is stored, and presses back with two history
 * entries. Another test opens a story card and checks the query parameters added to its URL and
 * the refresh and open-in-browser menu items. The last test loads a URL with no host.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.LastLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/** Drawer sign-in: the login page loads with progress, back walks its history, and its android.login stores the user id. */
	@Test
	public void signInPageShowsProgressGoesBackAndLogsIn() throws Exception {
		MainActivity main = AppTestSupport.startMain(null).get();
		Intent signIn = AppTestSupport.tapDrawerRow(main, R.id.sign_in_btn);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, signIn).setup().get();
		WebView view = web.findViewById(R.id.dd_webview);
		ShadowWebView shadow = shadowOf(view);
		String page = AppTestSupport.server().baseUrl() + "/login";
		assertEquals(page, shadow.getLastLoadedUrl());
		assertEquals("Sign in", web.getSupportActionBar().getTitle());

		ProgressBar progress = web.findViewById(R.id.dd_progressbar);
		// At 40 the bar shows 40. After 100 the looper is run one second ahead, so any delayed
		// hide has run before the visibility check.
		shadow.getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(40, progress.getProgress());
		shadow.getWebChromeClient().onProgressChanged(view, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, progress.getVisibility());

		// the user signs in: the page that follows calls android.login(id)
		shadow.pushEntryToHistory(page);
		// Two history entries give the web view somewhere to go back to, so the back key below
		// goes back instead of closing.
		shadow.pushEntryToHistory(page + "?email=ann@example.com");
		String html;
		// Fetches the page the sign-in leads to from the test server directly, since the shadow
		// web view runs no page script.
		try (InputStream in = new URL(page + "?email=ann@example.com").openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the numeric argument of the page's android.login(...) call; the test then calls
		// the same bridge method with it.
		Matcher login = Pattern.compile("android\\.login\\((\\d+)\\)").matcher(html);
		assertTrue(html, login.find());
		Object bridge = shadow.getJavascriptInterface("android");
		// Reflection is used because the bridge's class is not visible to the test; setAccessible
		// lets the call through when that class is not public.
		Method method = bridge.getClass().getMethod("login", int.class);
		method.setAccessible(true);
		method.invoke(bridge, Integer.parseInt(login.group(1)));
		// Runs any work the login call posted to the main thread before the stored user id is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.parseInt(login.group(1)), LastLocationProvider.getUserId(web));

		// With history present, onKeyDown returns true and calls goBack exactly once, and the
		// activity stays open.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
	}

	/** A story card of the maker's own site opens with the mobile and referral params; refresh and open in browser. */
	@Test
	public void storyOpensWithParamsRefreshesAndOpensInBrowser() {
		MainActivity main = AppTestSupport.startMain(null).get();
		main.findViewById(R.id.menu_stories).performClick();
		AppTestSupport.waitFor("the stories", () -> AppTestSupport.visibleTexts(main.findViewById(R.id.fragment)).contains("Today"));
		RecyclerView list = (RecyclerView) main.storiesFragment.getView();
		// Each try scrolls the list 200 pixels down, until the card with that title has been laid
		// out.
		AppTestSupport.waitFor("the own story", () -> {
			list.scrollBy(0, 200);
			return find(list, "How bitterness is measured") != null;
		});
		find(list, "How bitterness is measured").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StoryWebActivity.class.getName(), intent.getComponent().getClassName());

		StoryWebActivity web = Robolectric.buildActivity(StoryWebActivity.class, intent).setup().get();
		WebView view = web.findViewById(R.id.dd_webview);
		Uri loaded = Uri.parse(shadowOf(view).getLastLoadedUrl());
		// mobileapp is present with an empty value, and the two utm parameters mark the visit as
		// an app referral.
		assertEquals("", loaded.getQueryParameter("mobileapp"));
		assertEquals("gq-android", loaded.getQueryParameter("utm_source"));
		assertEquals("app-referral", loaded.getQueryParameter("utm_medium"));
		assertEquals("How bitterness is measured", web.getSupportActionBar().getTitle());

		shadowOf(web).clickMenuItem(R.id.action_refresh);
		assertEquals(1, shadowOf(view).getReloadInvocations());
		shadowOf(web).clickMenuItem(R.id.action_browser);
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser link drops mobileapp but keeps the same path.
		assertEquals(null, browser.getData().getQueryParameter("mobileapp"));
		assertEquals(loaded.getPath(), browser.getData().getPath());
	}

	@Test
	public void pageWithoutHostLoadsAndOpensInBrowser() {
		// A URL with no host still loads and is passed to the browser unchanged.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "about:blank");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("about:blank", shadowOf((WebView) web.findViewById(R.id.dd_webview)).getLastLoadedUrl());
		shadowOf(web).clickMenuItem(R.id.action_browser);
		assertEquals("about:blank", shadowOf(web).getNextStartedActivity().getDataString());
	}

	/** The list row showing the text. */
	private static View find(RecyclerView list, String text) {
		// Searches only the laid-out children, so a row scrolled off screen is missed; returns
		// null when no child shows the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
