/*
 * Runs the main tabbed screen. A BottomBar switches between stories, topic and bookmark at
 * positions 0, 1 and 2. Intents from notifications, extras or "app" scheme URIs become tab
 * switches through handleIntent and openTab. When the session has never synced or its sync is
 * stale, syncIfNeeded fires a sync request through DataLoader and shows a sync dialog only in the
 * never-synced case. Results return through a ServiceReceiver whose listener is attached in
 * onStart and removed in onStop. After recreation, fragments are found again by tag and the bottom
 * bar restores its own saved state.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.fragment.BookmarksFragment;
import com.elmevia.android.fragment.StoryFragment;
import com.elmevia.android.fragment.SyncDialogFragment;
import com.elmevia.android.fragment.TopicFragment;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.model.AppConfig;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.widget.StatusBarFrameLayout;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.LastLocationProvider;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnMenuTabClickListener;

import java.util.List;

public class MainActivity extends DrawerBaseActivity {
	StoryFragment storiesFragment;
	TopicFragment topicFragment;
	BookmarksFragment bookmarkFragment;
	FragmentManager fragmentManager;

	SyncDialogFragment syncDialog;
	ActionBar actionBar;

	private ServiceReceiver receiver;
	private StatusBarFrameLayout statusBarLayout;
	Toolbar toolbar;

	/**
	 * App id for the topic tab, recorded by openTab only for positive ids.
	 */
	int pendingAppId;
	/**
	 * Reset to false by openTab whenever it switches to a different tab.
	 */
	boolean trackTabSelection = false;

	AppConfig session;
	BottomBar bottomBar;

	/**
	 * Registered in onPostCreate only when the session is already synced.
	 */
	private OnMenuTabClickListener tabClickListener = new BottomBarTabListener(this);

	//============================================================================================
	// Callbacks

	final ActivityCallback callbacks = new TopicCallbackImpl(this);

	/**
	 * The receiver's active listener only between onStart and onStop.
	 */
	private ServiceReceiver.ResultListener receiverCallback = new ResultCallbackImpl(this);

	//============================================================================================
	// Interface for accessing activity-level functions from a fragment.

	public interface ActivityCallback {
		/**
		 * Lets a fragment drive this activity's drawers, home button and toolbar; the callbacks
		 * field built from TopicCallbackImpl is what the topic fragment receives.
		 */
		void removeRightDrawer();

		void openDrawer(int gravity);

		void setDrawerLockMode(int lockMode, int gravity);

		void setRightDrawer(Fragment fragment, DrawerLayout.DrawerListener listener);

		void setHomeEnabled(boolean enabled);

		Toolbar getToolbar();

		void closeDrawer(int gravity);

		boolean isDrawerOpen(int gravity);
	}

	//============================================================================================
	// Lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		getWindow().setBackgroundDrawable(null);

		session = FtbApplication.getModelManager();
		receiver = new ServiceReceiver(new Handler());

        AppUtils.setTransparentStatusBar(this);

        statusBarLayout = (StatusBarFrameLayout)findViewById(R.id.container);
        toolbar = statusBarLayout.inflateToolbar(this);
        setSupportActionBar(toolbar);
        setToolbar(toolbar);
        setToggleEnabled(true);

        actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_color));
        statusBarLayout.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_color));

		fragmentManager = getSupportFragmentManager();

		// Passing savedInstanceState lets the bar restore what onSaveInstanceState wrote; a fresh
		// bar starts on position 1, the topic tab.
		bottomBar = BottomBar.attach(findViewById(R.id.fragment), savedInstanceState);
		bottomBar.setDefaultTabPosition(1);
        bottomBar.noTabletGoodness();
        bottomBar.noNavBarGoodness();
		bottomBar.useFixedMode();
		bottomBar.setItems(R.menu.bottom_bar);

		if (savedInstanceState != null) {
			storiesFragment = (StoryFragment) fragmentManager.findFragmentByTag("stories");
			topicFragment = (TopicFragment) fragmentManager.findFragmentByTag("topic");
			bookmarkFragment = (BookmarksFragment) fragmentManager.findFragmentByTag("bookmark");

			if (topicFragment != null) {
				// A restored topic fragment is a new instance, so the activity callback is handed
				// to it again.
				topicFragment.setActivityCallback(callbacks);
			}
		}

		// Runs only on a fresh start that carries extras or data; later intents arrive through
		// onNewIntent instead.
		if (savedInstanceState == null && (getIntent().getExtras() != null || getIntent().getData() != null)) {
			handleIntent(getIntent());
		}

		syncIfNeeded();

		ContextCompat.getDrawable(this, R.drawable.ic_notification);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Without a completed sync, no tab click listener is registered here.
		if (session.isSynced()) {
			bottomBar.setOnMenuTabClickListener(tabClickListener);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		bottomBar.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	public void handleIntent(Intent intent) {
		// A notification open goes to the stories tab and logs the event name, or "" when it is
		// absent.
		if (intent.hasExtra("notification")) {
			// The activity was opened from a notification.
			Analytics.trackEvent("Notifications", "open",
					intent.hasExtra("evt_name") ? intent.getStringExtra("evt_name") : "");
			openTab("stories", 0);
		} else {
			if (intent.hasExtra("appId") || intent.hasExtra("tab")) {
				// The tab defaults to "topic" and appId to 0, which openTab treats as no
				// particular app.
				openTab(intent.hasExtra("tab") ? intent.getStringExtra("tab") : "topic", intent.getIntExtra("appId", 0));
			} else if (intent.getData() != null) {
				// Handle deeplink
				Uri uri = intent.getData();
				if (uri.getScheme().equals("app")) {
					List<String> segments = uri.getPathSegments();
					// Needs one all-digit path segment. For example, a path of /42 opens the topic
					// tab for app 42; other shapes are ignored.
					if (segments.size() == 1 && TextUtils.isDigitsOnly(segments.get(0))) {
						int appId = Integer.parseInt(segments.get(0));

						openTab("topic", appId);

						Analytics.trackEvent("Deeplink", "open with app schema", "" + appId);
					}
				}
			}
		}
	}

	/**
	 * Maps the tab name to a bottom-bar position and switches to it. If the topic tab is already
	 * showing a different app, the new app is set inside TopicFragment. Otherwise the bar selects
	 * the tab, 250 ms later when the tab is not ready and the left drawer is open. Unknown names
	 * give position -1 and do nothing, and a null tab is ignored.
	 */
	private void openTab(String tab, int appId) {
		if (tab != null) {
			// Open the selected tab if the tab is currently available.
			boolean available = false;
			int position = -1;
			if (tab.equals("stories")) {
				position = 0;
				available = storiesFragment != null;
			} else if (tab.equals("topic")) {
				position = 1;
				// The topic tab counts as ready only if its fragment exists and either no app was
				// asked for or it already shows that app.
				available = topicFragment != null && (appId == 0 || SearchState.getInstance().getAppId() == appId);
			} else if (tab.equals("bookmark")) {
				position = 2;
				available = bookmarkFragment != null;
			}

			// If the topic fragment exists and it's visible, switch to that topic from within the fragment.
			if (topicFragment != null && SearchState.getInstance().getAppId() != appId && bottomBar.getCurrentTabPosition() == position && position == 1 && appId > 0) {
				// But if the drawer is open, we'll wait a bit for the closing animation to finish.
				if (isDrawerOpen(Gravity.LEFT)) {
					// Example: openTab("topic", 7) while the topic tab shows app 3 and the drawer
					// is open sets app 7 after 250 ms.
					new Handler().postDelayed(new DelayedTopicSelect(this, appId), 250);
				}
				else {
					topicFragment.setAppId(appId);
				}
			} else {
				if (position >= 0) {
					if (appId > 0) {
						// An appId of 0 leaves any earlier pending id in place.
						pendingAppId = appId;
					}

					if (position != bottomBar.getCurrentTabPosition()) {
						trackTabSelection = false;
					}

					// If the tab isn't available yet and the drawer is open, switch after a short delay.
					if (!available && isDrawerOpen(Gravity.LEFT)) {
						// Example: openTab("stories", 0) with no stories fragment and the drawer
						// open selects position 0 after 250 ms; with the drawer closed it selects
						// at once.
						new Handler().postDelayed(new DelayedTabSelect(this, position), 250);
					} else {
						bottomBar.selectTabAtPosition(position, true);
					}

				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.activateFacebookApp(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		receiver.setResultListener(receiverCallback);
	}

	@Override
	protected void onStop() {
		// Cleared before super.onStop, pairing with the attach in onStart.
		receiver.setResultListener(null);

		super.onStop();
	}

	private void syncIfNeeded() {
		// The sync counts as current only when no refresh is due and the session has synced;
		// failing either check triggers a request.
		boolean syncIsCurrent = !LastLocationProvider.shouldRefreshSync(this) && session.isSynced();

		if (!syncIsCurrent) {
			if (!session.isSynced()) {
				// Reuses a dialog already shown under "dialog_sync", so recreation does not add a
				// second one. The dismiss listener is set on whichever instance is used.
				syncDialog = (SyncDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_sync");
				if (syncDialog == null) {
					syncDialog = SyncDialogFragment.newInstance();
					syncDialog.show(getSupportFragmentManager(), "dialog_sync");
				}

				syncDialog.setDismissListener(new SyncDialogListener(this));
			}

			// Also runs for a synced but stale session, and in that case no dialog is shown.
			requestSync();
		}
	}

	/**
	 * Sends request code 19 with the app identifier; the result is delivered through receiver,
	 * whose listener is set only while the activity is started.
	 */
	final void requestSync() {
		Bundle extras = new Bundle();
		extras.putString("app_identifier", FtbApplication.appIdentifier);
		extras.putParcelable("receiver", receiver);

		// Fire the request.
		DataLoader.getInstance().load(this, 19, extras);
	}

	//============================================================================================
}
