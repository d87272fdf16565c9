package com.elmevia.android.activity;

import android.support.v4.app.FragmentTransaction;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.BookmarksFragment;
import com.elmevia.android.fragment.StoryFragment;
import com.elmevia.android.fragment.TopicFragment;
import com.elmevia.android.util.Analytics;

/**
 * Switches the single fragment container among the three tab fragments.
 */
class BottomBarTabListener implements com.roughike.bottombar.m {

    final MainActivity activity;

    BottomBarTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int tabId) {
        FragmentTransaction transaction = activity.fragmentManager.a();

        // Each tab's fragment is created and tagged only on its first selection and reused
        // afterwards. The other two, where they exist, are passed to b().
        switch (tabId) {
            case R.id.menu_stories:
                activity.actionBar.a("Top Stories");
                if (activity.bookmarkFragment != null) transaction.b(activity.bookmarkFragment);
                if (activity.topicFragment != null) transaction.b(activity.topicFragment);
                if (activity.storiesFragment == null) {
                    activity.storiesFragment = new StoryFragment();
                    transaction.a(R.id.fragment, activity.storiesFragment, "stories");
                } else {
                    transaction.c(activity.storiesFragment);
                }

                // tabReset is set after every commit, so only selections before the first one
                // finishes go untracked.
                if (activity.tabReset) {
                    // no analytics on first tab select
                    Analytics.trackEvent("Bottombar", "Story selected");
                }

                break;

            case R.id.menu_srp:
                if (activity.bookmarkFragment != null) transaction.b(activity.bookmarkFragment);
                if (activity.storiesFragment != null) transaction.b(activity.storiesFragment);
                if (activity.topicFragment == null) {
                    activity.topicFragment = new TopicFragment();
                    // The callback is set only when the fragment is created.
                    activity.topicFragment.setActivityCallback(activity.callbacks);
                    transaction.a(R.id.fragment, activity.topicFragment, "topic");
                } else {
                    transaction.c(activity.topicFragment);
                }

                // A pending app ID above zero is applied once and reset to 0, so later selections
                // of this tab don't apply it again.
                if (activity.pendingAppId > 0) {
                    activity.topicFragment.setAppId(activity.pendingAppId);
                    activity.pendingAppId = 0;
                }

                if (activity.tabReset) {
                    Analytics.trackEvent("Bottombar", "Topic selected");
                }
                break;

            case R.id.menu_bookmarks:
                activity.actionBar.a("Bookmarks");
                if (activity.topicFragment != null) transaction.b(activity.topicFragment);
                if (activity.storiesFragment != null) transaction.b(activity.storiesFragment);
                if (activity.bookmarkFragment == null) {
                    activity.bookmarkFragment = new BookmarksFragment();
                    transaction.a(R.id.fragment, activity.bookmarkFragment, "bookmark");
                } else {
                    transaction.c(activity.bookmarkFragment);
                }
                if (activity.tabReset) {
                    // no analytics on first tab select
                    Analytics.trackEvent("Bottombar", "Bookmark selected");
                }
                break;
        }

        transaction.a();
        activity.tabReset = true;
    }

    @Override
    public void b(int tabId) {
        // do nothing
    }
}
