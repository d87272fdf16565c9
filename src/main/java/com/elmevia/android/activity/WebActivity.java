/*
 * Shows web pages inside the app. onCreate configures a WebView with JavaScript, a chrome client,
 * a view client and a bridge object named "android", sets a cookie for each configured host, then
 * loads the intent's url. URLs on those hosts, or any url when the is_graphiq_domain extra is set,
 * get a "mobileapp" parameter plus referral parameters before loading. That parameter is stripped
 * again when the page is opened in an external browser. Back first walks the WebView history, then
 * closes with a custom transition.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.Interpolators;
import com.elmevia.android.util.UrlBuilder;

public class WebActivity extends AppCompatActivity {
	WebView webView;
	ProgressBar progressBar;
	TranslateAnimation slideAnimation;
	ActionBar actionBar;
	ViewGroup container;
	/**
	 * Read from the intent in onCreate; when true, every url is treated as if its host were
	 * configured.
	 */
	private boolean isGraphiqDomain;

	/**
	 * Empty until onCreate reads the resource array, so isWebviewHost returns false before then.
	 */
	public String[] webviewHosts = new String[0];

	private static final Interpolator interpolator = Interpolators.createInterpolator();

	private final WebChromeClient chromeClient = new WebActivityChromeClient(this);
	final WebViewClient viewClient = new WebActivityViewClient(this);

	//============================================================================================
	// Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		webviewHosts = getResources().getStringArray(R.array.webview_hosts);

		webView = (WebView)findViewById(R.id.dd_webview);
		container = (ViewGroup)findViewById(R.id.webview_container);
		progressBar = (ProgressBar)findViewById(R.id.dd_progressbar);

		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(chromeClient);
		// Exposes JsBridge to page scripts as the global "android", so pages can call login.
		webView.addJavascriptInterface(new JsBridge(), "android");

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);

		CookieManager cookieManager = CookieManager.getInstance();

		String cookie = "ltc=" + FtbApplication.userAgent;
		// The leading dot scopes the cookie to each host and its subdomains, and every listed host
		// gets the same user agent value.
		for (String host : webviewHosts) {
			cookieManager.setCookie("." + host, cookie);
		}

		getWindow().setBackgroundDrawable(null);

		Intent intent = getIntent();
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(intent.getStringExtra("title"));
		actionBar.setElevation(0.0f);

		// Moves the view from its own position up by its full height (0 to -1 relative to itself)
		// over 500 ms.
		slideAnimation=new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,  0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

		slideAnimation.setInterpolator(interpolator);
		slideAnimation.setDuration(500);
		slideAnimation.setAnimationListener(new SlideAnimationListener(this));

		isGraphiqDomain = intent.getBooleanExtra("is_graphiq_domain", false);

		String url = addMobileParam(intent.getStringExtra("url"));
		Log.i("WebActivity", url);

		webView.loadUrl(url);
	}

	//============================================================================================
	// Activity overrides

	@Override
	protected void onStart() {
		super.onStart();

		Analytics.trackScreen("WebviewScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.activateFacebookApp(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_enter, R.anim.slide_right_leave);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; the event reaches the activity only when no
		// history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A url whose host contains a listed domain gets mobileapp added with an empty value and then
	 * passes through addReferralParams; other urls are returned unchanged.
	 */
	private String addMobileParam(String url) {
		Uri uri = Uri.parse(url);

		return isGraphiqDomain || isWebviewHost(uri.getHost()) ?
				AppUtils.addReferralParams(UrlBuilder.from(uri).addParam("mobileapp", "").build().toString()) :
				url;
	}

	/**
	 * Undoes only the mobileapp part of addMobileParam, so referral parameters stay on the url.
	 */
	private Uri toBrowserUri(String url) {
		Uri uri = Uri.parse(url);

		if (isGraphiqDomain || isWebviewHost(uri.getHost())) {
			uri = UrlBuilder.from(uri).removeParam("mobileapp").build();
		}

		return uri;
	}

	/**
	 * Matches by substring, so any host containing a listed domain counts, and a null host never
	 * matches.
	 */
	private boolean isWebviewHost(String host) {
		boolean checked = false;
		for (String domain : webviewHosts) {
			if (host != null && host.contains(domain)) {
				checked = true;
				break;
			}
		}

		return checked;
	}

	//============================================================================================
	// Menu overrides

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_browser:
			// Hands the current page to whatever the system resolves for ACTION_VIEW, without the
			// in-app parameter.
			startActivity(new Intent(Intent.ACTION_VIEW, toBrowserUri(webView.getUrl())));

			Analytics.trackEvent("Web", "Opened in Browser");
			return true;
		case R.id.action_refresh:
			webView.reload();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private final class JsBridge {
		JsBridge() {
		}

		@JavascriptInterface
		public void login(final int userId) {
			// JavascriptInterface methods run off the main thread, so the login work is posted to
			// the WebView's thread.
			webView.post(new LoginRunnable(WebActivity.this, userId));
		}
	}
}
