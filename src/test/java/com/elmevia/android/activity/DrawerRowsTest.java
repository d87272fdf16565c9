/*
 * Starts MainActivity through the shared support, taps each drawer row with tapDrawerRow, and
 * checks the intent that row started. For the version row it checks the dialog instead. The about
 * intent is also run in WebActivity, to see that the URL the web view loads gains a mobileapp
 * parameter.
 */
package com.elmevia.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.VersionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerRowsTest {

	/** About, share, rate, store and version rows each do their part (sign-in: WebActivityTest). */
	@Test
	public void rowsSendTheirIntentsAndShowWhatsNew() {
		MainActivity main = AppTestSupport.startMain(null).get();
		// The share text and the store link both contain the app's own package name, so the
		// expected values are built from it.
		String pkg = main.getPackageName();

		Intent about = AppTestSupport.tapDrawerRow(main, R.id.drawer_about);
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://www.examplesoft.example/about", about.getStringExtra("url"));
		// Building WebActivity from the recorded intent checks the URL the web view actually
		// loads, not just the extra.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, about).setup().get();
		assertTrue(shadowOf((WebView) web.findViewById(R.id.dd_webview)).getLastLoadedUrl().contains("mobileapp="));

		Intent share = AppTestSupport.tapDrawerRow(main, R.id.drawer_share);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));

		Intent rate = AppTestSupport.tapDrawerRow(main, R.id.drawer_rateme);
		assertEquals(Uri.parse("market://details?id=" + pkg), rate.getData());

		Intent store = AppTestSupport.tapDrawerRow(main, R.id.drawer_playstore);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());

		// The version row starts no activity. Instead it adds a VersionDialogFragment tagged
		// dialog_version, whose message must be the whats_new string.
		AppTestSupport.tapDrawerRow(main, R.id.drawer_version);
		VersionDialogFragment version = (VersionDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_version");
		AlertDialog dialog = (AlertDialog) version.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.whats_new), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
