/*
 * Stateless static helpers used across the app. They cover SDK-level flags, pixel and dp
 * conversion with layout checks, keyboard and network queries, a location lookup, HTML detection
 * and conversion, and status bar styling. They also start the detail and compare screens with
 * their intent extras, add tracking parameters to URLs, build ACTION_VIEW intents for other apps
 * and manage app-indexing actions. Apart from the flag drawsUnderStatusBar and the shared number
 * format, no state is kept between calls.
 */
package com.elmevia.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.AppEventsLogger;
import com.elmevia.android.activity.CompareActivity;
import com.elmevia.android.activity.DetailActivity;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class AppUtils {
	/**
	 * Computed once at class load from the running SDK. Unlike the flags below, these two are not
	 * final.
	 */
	public static boolean apiAtLeast8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	public static boolean apiAtLeast9 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	public static final boolean apiAtLeast11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static final boolean apiAtLeast12 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	public static final boolean apiAtLeast14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	public static final boolean apiAtLeast16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	public static final boolean apiAtLeast19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	public static final boolean apiAtLeast21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	public static final boolean apiAtLeast22 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	public static final boolean apiAtLeast23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	public static final boolean apiAtLeast24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	/**
	 * One instance shared by all callers that always prints exactly one decimal, e.g. 3.14159
	 * gives "3.1" and 2 gives "2.0".
	 */
	public static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	/**
	 * Set once setTransparentStatusBar has laid content out under the status bar.
	 */
	public static boolean drawsUnderStatusBar = false;

	public static int getStatusBarHeight(Context c) {
		int result = 0;
		// Looks up the platform's own dimen by name. An identifier of 0 means it was not found,
		// and 0 is returned.
		int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = c.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getActionBarHeight(Context c) {
		return (int) c.getResources().getDimension(R.dimen.actionbar_height);
	}

	public static float pxToDp(Context context, float px) {
		float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		// 160 dpi is the baseline where 1 dp equals 1 px; at 480 dpi, 300 px gives 100 dp.
		return px / densityDpi * 160f;
	}

	public static float dpToPx(Context context, float dp) {
		float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		// At 480 dpi, 10 dp gives 30 px.
		return densityDpi * dp / 160f;
	}

	public static int getDimensionInt(Context c, int resource) {
		// The float dimension in px is truncated toward zero, so 47.9 becomes 47.
		return (int) c.getResources().getDimension(resource);
	}

	public static int getDimensionDp(Context c, int resource) {
		// The dimension is first resolved to px, then converted back to dp and truncated.
		return (int) pxToDp(c, c.getResources().getDimension(resource));
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Returns true if the filter and srp should be shown at the same time
	 */
	public static boolean isTabletLayout(Context context) {
		// Both minimums are in px and their sum is compared with the display width in px. Example:
		// minimums of 400 and 600 on a 1280 px landscape screen give true; portrait always gives
		// false.
		int minFilterWidth = getDimensionInt(context, R.dimen.filter_min_width);
		int minSrpWidth = getDimensionInt(context, R.dimen.srp_min_width);

		return getScreenSize(context).x >= minFilterWidth + minSrpWidth && isLandscape(context);
	}

	private static Point getScreenSize(Context context) {
		// Display.getSize reports the area available to the app, which can be smaller than the
		// physical panel.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	public static boolean isTablet600(Context context) {
		// Width only, and strictly greater: at 320 dpi the screen needs more than 1200 px across,
		// so the result can change with rotation.
		return getScreenSize(context).x > dpToPx(context, 600);
	}

	public static void hideKeyboard(Context c, View v) {
		// A null view is ignored; otherwise the keyboard is hidden for the window the view belongs
		// to.
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (apiAtLeast16) observer.removeOnGlobalLayoutListener(listener);
		else observer.removeGlobalOnLayoutListener(listener);
	}

	public static int getScreenWidthDp(Context c) {
		// Example: 1080 px at 420 dpi gives 411.4 dp, truncated to 411.
		return (int) pxToDp(c, getScreenSize(c).x);
	}

	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm =
				(ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network gives false.
		return activeNetwork != null &&
				activeNetwork.isConnected();
	}

	public static String urlEncode(String s) {
		String output = "";
		try {
			// Form encoding turns spaces into "+", so "a b&c" becomes "a+b%26c". An empty string
			// is returned only if the charset lookup fails.
			output = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return output;
	}

	public static boolean hasLocationPermission(Context context) {
		// Runtime permissions exist only from API 23, so older devices always pass. Otherwise
		// either the fine or the coarse grant is enough.
		return !apiAtLeast23 || android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static void fetchLocation(final Context context, final ChangeTracker.LocationCallback callback) {
		// A cached address short-circuits the lookup and reaches the callback synchronously, as a
		// one-element list.
		Address lastLocation = LastLocationProvider.getLastAddress(context);

		if (lastLocation != null) {
			ArrayList<Address> addresses = new ArrayList<>();
			addresses.add(lastLocation);
			callback.onResult(addresses);
		} else {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			String provider;
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// The network provider is preferred over GPS whenever both are enabled.
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (gps_enabled) {
				provider = LocationManager.GPS_PROVIDER;
			} else {
				provider = null;
			}

			// don't have GPS/network turned on, or don't have location permission
			if (provider == null) {
				callback.onResult(null);
			} else if (!hasLocationPermission(context)){
				callback.onResult(null);
			} else {
				// A last known fix is used immediately when present. Otherwise a single update is
				// requested, and the result arrives later through the listener adapter into the
				// same ChangeTracker.
				Location fastResult = lm.getLastKnownLocation(provider);
				ChangeTracker result = new ChangeTracker(new LocationCallbackAdapter(context, callback));

				if (fastResult == null) {
					// A null Looper makes the update run on the calling thread's looper, so this
					// must be called from a thread that has one.
					lm.requestSingleUpdate(provider, new LocationListenerAdapter(result), null);
				} else {
					result.setLocation(fastResult.getLatitude(), fastResult.getLongitude());
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View view, Drawable background) {
		if (apiAtLeast16) view.setBackground(background);
		else view.setBackgroundDrawable(background);
	}


	public static boolean containsHtml(String text) {
		// The pattern is compiled on every call. It matches "<", at least one non-">" character,
		// then ">", so "a < b > c" counts while "<>" does not. DOTALL lets a tag on a later line
		// match.
		Pattern htmlPattern = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);
		Matcher matcher = htmlPattern.matcher(text);

		return matcher.find();
	}

	public static String stripHtml(String text) {
		// Removes every tag-like span, including "<>", then trims both ends; entities such as
		// &amp; are left as they are. Example: "<b>Hi</b> " gives "Hi".
		return text.replaceAll("<[^>]*>", "").trim();
	}

	public static boolean containsHtmlBlock(String text) {
		// At least one character must follow the tag name before ">", so "<img src=x>" matches but
		// a bare "<table>" does not. Matching is case-sensitive.
		Pattern htmlPattern = Pattern.compile(".*\\<(table|img|script).+>.*", Pattern.DOTALL);
		Matcher matcher = htmlPattern.matcher(text);

		return matcher.find();
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.N)
	public static Spanned htmlToSpanned(String html) {
		Spanned result;
		if (AppUtils.apiAtLeast24) {
			// FROM_HTML_MODE_LEGACY reproduces the older single-argument behaviour, and
			// HtmlTagHandler receives tags that Html does not handle itself.
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, new HtmlTagHandler());
		} else {
			result = Html.fromHtml(html, null, new HtmlTagHandler());
		}
		// fromHtml returns a SpannableStringBuilder, whose subSequence keeps the spans, so the
		// cast holds. Trailing blank lines produced by block tags are dropped.
		return (Spanned) trimTrailingWhitespace(result);
	}

	public static CharSequence trimTrailingWhitespace(CharSequence source) {
		// A null input gives an empty string instead of throwing.
		if(source == null)
			return "";

		int i = source.length();

		// loop back to the first non-whitespace character
		while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
		}

		return source.subSequence(0, i+1);
	}

	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppUserAgent(Context context) {
		// The user agent is the fixed prefix followed by the device's Android ID, so it is the
		// same for every session on a device.
		return "ftbapp-" + getAndroidId(context);
	}

	public static void activateFacebookApp(Context context) {
		// Debug builds never report app activation.
		if (!FtbApplication.isDebug)
			AppEventsLogger.activateApp(context, context.getString(R.string.FB_APP_ID));
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setTransparentStatusBar(Activity activity) {
		// make StatusBar transparent
		if (AppUtils.apiAtLeast21) {
			StatusBarHelper.setup(activity);

			// LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
			// the reported insets constant when system bars change.
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			drawsUnderStatusBar = true;

			AppUtils.setStatusBarColor(activity, android.support.v4.content.ContextCompat.getColor(activity, R.color.statusbar_translucent));
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setStatusBarColor(Activity activity, int color) {
		if (AppUtils.apiAtLeast21) {
			Window window = activity.getWindow();
			window.setStatusBarColor(color);
		}
	}

	// opens an internal app dd screen
	public static void openDetail(Activity from, int appId, int listingId, String title, String url) {
		Intent intent = new Intent(from, DetailActivity.class);
		// These keys must match what DetailActivity reads: "url" is the listing's page url and
		// "title" the action bar title.
		intent.putExtra("appId", appId);
		intent.putExtra("listingId", listingId);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		from.startActivity(intent);
		// Replaces the default transition with a slide-in and fade-out pair; it must follow
		// startActivity to apply to that launch.
		from.overridePendingTransition(R.anim.slide_right_enter, R.anim.fade_leave);
	}

	// opens an internal app compare screen
	public static void openCompare(Activity from, int appId, int listingId1, int listingId2, String title, String url) {
		Intent intent = new Intent(from, CompareActivity.class);
		// CompareActivity receives two listing ids under separate keys, plus the same appId, title
		// and url keys the detail screen gets.
		intent.putExtra("appId", appId);
		intent.putExtra("listingId1", listingId1);
		intent.putExtra("listingId2", listingId2);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.slide_right_enter, R.anim.fade_leave);
	}

	public static String addReferralParams(String panelUrl) {
		// Referral and share links get the same utm_source and differ only in utm_medium and
		// utm_campaign.
		return UrlBuilder.from(Uri.parse(panelUrl))
				.addParam("utm_source", "gq-android")
				.addParam("utm_medium", "app-referral")
				.addParam("utm_campaign", "gq-app-referral")
				.build()
				.toString();
	}

	public static String addShareParams(String panelUrl) {
		return UrlBuilder.from(Uri.parse(panelUrl))
				.addParam("utm_source", "gq-android")
				.addParam("utm_medium", "app-share")
				.addParam("utm_campaign", "gq-app-share")
				.build()
				.toString();
	}

	// build an intent list to open a url in apps other than this one
	public static ArrayList<Intent> getOtherAppIntents(Activity controller, Intent urlIntent) {
		// add app intents
		Uri uri = urlIntent.getData();
		// Every activity that can handle the intent is listed, and entries from this app's own
		// package are skipped so the app never offers itself.
		List<ResolveInfo> resInfos = controller.getPackageManager().queryIntentActivities(urlIntent, 0);
		final String packageName = controller.getPackageName();
		ArrayList<Intent> intents = new ArrayList<>();

		for (ResolveInfo resInfo : resInfos) {
			String otherPackage = resInfo.activityInfo.packageName;
			if (!packageName.equals(otherPackage)) {
				// Each new intent carries only ACTION_VIEW, the data URI and the target package;
				// the extras, flags and type of urlIntent are not copied. The list is empty if no
				// other app can handle the intent.
				Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
				newIntent.setData(uri);
				newIntent.setPackage(otherPackage);
				intents.add(newIntent);
			}
		}
		return intents;
	}

	public static void startIndexingAction(GoogleApiClient indexClient, com.google.android.gms.appindexing.Action viewAction) {
		// Connects before starting, and endIndexingAction ends before disconnecting. A null action
		// skips the indexing call, but the client is still connected or disconnected.
		indexClient.connect();
		if (viewAction != null) com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(indexClient, viewAction);
	}

	public static void endIndexingAction(GoogleApiClient indexClient, com.google.android.gms.appindexing.Action viewAction) {
		if (viewAction != null) com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(indexClient, viewAction);
		indexClient.disconnect();
	}

	public static com.google.android.gms.appindexing.Action buildViewAction(Context context, String title, String url, int appId) {
		// A null or empty title gives null, which both indexing methods accept. Example: appId 7
		// gives an app URI ending in "/app/srp/7".
		return title != null && title.length() != 0 ? com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction", title, Uri.parse(url), Uri.parse("android-app://" + context.getPackageName() + "/app/srp/" + appId)) : null;
	}

	public static com.google.android.gms.appindexing.Action buildDetailViewAction(Context context, String title, String url, int appId, int listingId) {
		// Example: appId 7 and listingId 42 give an app URI ending in "/app/dd/7/42".
		return title != null && title.length() != 0 ? com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction", title, Uri.parse(url), Uri.parse("android-app://" + context.getPackageName() + "/app/dd/" + appId + "/" + listingId)) : null;
	}
}
