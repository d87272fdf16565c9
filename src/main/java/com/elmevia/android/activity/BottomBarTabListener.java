/*
 * Switches the main screen between three tab fragments by building one fragment transaction per
 * bottom bar selection: it hides the other tabs' fragments and adds or shows the chosen one. All
 * the state it works on lives in fields of the owning MainActivity: the three fragment references,
 * the action bar, a queued app id and the analytics flag. The listener reads and writes those
 * fields directly, so the activity is the single owner of which fragments exist.
 */
package com.elmevia.android.activity;

import android.support.v4.app.FragmentTransaction;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.BookmarksFragment;
import com.elmevia.android.fragment.StoryFragment;
import com.elmevia.android.fragment.TopicFragment;
import com.elmevia.android.util.Analytics;
import com.roughike.bottombar.OnMenuTabClickListener;

class BottomBarTabListener implements OnMenuTabClickListener {

    /**
     * The activity whose fields this listener mutates. Its fragmentManager and actionBar must be
     * set before the first tab selection.
     */
    final MainActivity activity;

    BottomBarTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuTabSelected(int tabId) {
        // One transaction per selection, so the hide, add and show steps take effect together when
        // it is committed.
        FragmentTransaction transaction = activity.fragmentManager.beginTransaction();

        // Each tab's fragment is created and tagged only on its first selection and reused
        // afterwards. The other two, where they exist, are passed to hide().
        switch (tabId) {
            case R.id.menu_stories:
                activity.actionBar.setTitle("Top Stories");
                if (activity.bookmarkFragment != null) transaction.hide(activity.bookmarkFragment);
                if (activity.topicFragment != null) transaction.hide(activity.topicFragment);
                if (activity.storiesFragment == null) {
                    activity.storiesFragment = new StoryFragment();
                    transaction.add(R.id.fragment, activity.storiesFragment, "stories");
                } else {
                    transaction.show(activity.storiesFragment);
                }

                // trackTabSelection is set after every commit and cleared by MainActivity.openTab
                // before it switches tabs, so those switches and the first selection go untracked.
                if (activity.trackTabSelection) {
                    // no analytics on first tab select
                    Analytics.trackEvent("Bottombar", "Story selected");
                }

                break;

            // The topic tab sets no action bar title here, so whatever title is current stays
            // unless other code changes it.
            case R.id.menu_srp:
                if (activity.bookmarkFragment != null) transaction.hide(activity.bookmarkFragment);
                if (activity.storiesFragment != null) transaction.hide(activity.storiesFragment);
                if (activity.topicFragment == null) {
                    activity.topicFragment = new TopicFragment();
                    // The callback is passed only when the fragment is created; a reused fragment
                    // keeps the callback it got then.
                    activity.topicFragment.setActivityCallback(activity.callbacks);
                    transaction.add(R.id.fragment, activity.topicFragment, "topic");
                } else {
                    transaction.show(activity.topicFragment);
                }

                // A positive pendingAppId is handed to the fragment once and then reset to 0, so a
                // later selection of this tab does not apply it again. Example: pendingAppId 12
                // leads to setAppId(12) and the field becomes 0.
                if (activity.pendingAppId > 0) {
                    activity.topicFragment.setAppId(activity.pendingAppId);
                    activity.pendingAppId = 0;
                }

                if (activity.trackTabSelection) {
                    Analytics.trackEvent("Bottombar", "Topic selected");
                }
                break;

            case R.id.menu_bookmarks:
                activity.actionBar.setTitle("Bookmarks");
                if (activity.topicFragment != null) transaction.hide(activity.topicFragment);
                if (activity.storiesFragment != null) transaction.hide(activity.storiesFragment);
                if (activity.bookmarkFragment == null) {
                    activity.bookmarkFragment = new BookmarksFragment();
                    transaction.add(R.id.fragment, activity.bookmarkFragment, "bookmark");
                } else {
                    transaction.show(activity.bookmarkFragment);
                }
                if (activity.trackTabSelection) {
                    // no analytics on first tab select
                    Analytics.trackEvent("Bottombar", "Bookmark selected");
                }
                // A tabId that matches no case adds no operations, yet the empty transaction is
                // still committed and the flag is still set.
                break;
        }

        // commit() schedules the transaction rather than running it immediately, so the fragments
        // change state after this method returns.
        transaction.commit();
        activity.trackTabSelection = true;
    }

    /**
     * Reselecting the current tab changes nothing: the fragment is not reset and pendingAppId is
     * not consumed.
     */
    @Override
    public void onMenuTabReSelected(int tabId) {
        // do nothing
    }
}
