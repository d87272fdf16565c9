/*
 * Builds the navigation drawer from the app config's search options and routes taps on its items
 * to activities, store pages, a share chooser or a version dialog. onCreate fetches the config
 * once, and onCreateView inflates the layout, sizes the header and either wires a single research
 * item or adds one row per topic. onClick dispatches by view id. In-app launches go through
 * startIntent, which first calls the optional CloseListener and can defer the launch by 250 ms.
 * The host sets that listener through setCloseListener, and onDetach clears it.
 */
package com.elmevia.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.android.activity.FeedbackActivity;
import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.activity.SettingsActivity;
import com.elmevia.android.activity.WebActivity;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.model.AppConfig;
import com.elmevia.android.model.SearchOption;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.TintTransformation;
import com.squareup.picasso.Picasso;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Optional host callback; while it is null, startIntent skips the notification and always
     * launches at once.
     */
    private CloseListener closeListener;
    /**
     * Config from the model manager; the size of its searchOptions list decides between the single
     * research item and the per-topic rows.
     */
    private AppConfig topics;
    private Picasso picasso;
    private View researchItem, storiesItem, bookmarkItem;
    private ViewGroup drawerTopics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topics = FtbApplication.getModelManager();
        picasso = Picasso.with(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_drawer, container, false);

        //register listeners and initialize views
        View userContainer = v.findViewById(R.id.user_container);
        // When AppUtils.apiAtLeast21 is true, the header height becomes status bar plus action bar
        // height and its top padding grows by the status bar height, so its content starts below
        // the status bar; e.g. heights 24 and 56 give a header of 80 with 24 added to the top
        // padding.
        if (AppUtils.apiAtLeast21) {
            userContainer.getLayoutParams().height = AppUtils.getStatusBarHeight(getContext()) + AppUtils.getActionBarHeight(getContext());
            userContainer.setPadding(userContainer.getPaddingLeft(), userContainer.getPaddingTop() + AppUtils.getStatusBarHeight(getContext()),
                    userContainer.getPaddingRight(), userContainer.getPaddingBottom());
        }
        v.findViewById(R.id.sign_in_btn).setOnClickListener(this);
        storiesItem = v.findViewById(R.id.drawer_stories);
        researchItem = v.findViewById(R.id.drawer_research);
        bookmarkItem = v.findViewById(R.id.drawer_bookmark);
        drawerTopics = (ViewGroup) v.findViewById(R.id.drawer_topics);

        storiesItem.setOnClickListener(this);
        bookmarkItem.setOnClickListener(this);
        v.findViewById(R.id.drawer_feedback).setOnClickListener(this);
        v.findViewById(R.id.drawer_about).setOnClickListener(this);
        v.findViewById(R.id.drawer_version).setOnClickListener(this);
        v.findViewById(R.id.drawer_share).setOnClickListener(this);
        v.findViewById(R.id.drawer_playstore).setOnClickListener(this);
        v.findViewById(R.id.drawer_rateme).setOnClickListener(this);
        v.findViewById(R.id.drawer_settings).setOnClickListener(this);

        //populate texts
        TextView version = (TextView) v.findViewById(R.id.drawer_version_text);
        // The same versionName and debug suffix are reused for the version dialog title in
        // onClick.
        version.setText("Version " + FtbApplication.versionName + (FtbApplication.isDebug ? " (debug)" : ""));
        TextView shareApp = (TextView) v.findViewById(R.id.drawer_share_text);
        shareApp.setText("Share " + getResources().getString(R.string.app_name));

        TextView appName = (TextView) v.findViewById(R.id.drawer_app_name);
        appName.setText(getResources().getString(R.string.app_name));

        showTopics();
        return v;
    }

    /**
     * Lists the config's topics. The host runs it again when the first sync brings them.
     */
    public void showTopics() {
        //single topic: only the research item is shown
        if (topics.searchOptions.size() == 1) {
            researchItem.setVisibility(View.VISIBLE);
            drawerTopics.setVisibility(View.GONE);
            researchItem.setOnClickListener(createTopicListener(topics.searchOptions.get(0)));

            //several topics: list each one
        } else {
            researchItem.setVisibility(View.GONE);
            drawerTopics.setVisibility(View.VISIBLE);

            //tint for the topic icons
            TintTransformation tint = new TintTransformation(ContextCompat.getColor(getContext(), R.color.icon_gray_tint));

            for (int i = 0; i < topics.searchOptions.size(); i++) {
                // Inflated with drawerTopics as parent but not attached, so layout params come
                // from that parent while addView below sets the position.
                View item = LayoutInflater.from(getContext()).inflate(R.layout.view_drawer_item, drawerTopics, false);
                TextView text = (TextView) item.findViewById(R.id.text);
                SearchOption option = topics.searchOptions.get(i);
                text.setText(option.title);
                picasso.load(option.iconUrl).transform(tint)
                        .into((ImageView) item.findViewById(R.id.icon));
                // Each row goes before the current last child, so that child stays last and the
                // rows keep list order; e.g. with one existing child X, rows A then B give A, B,
                // X. If the group started empty, index -1 appends.
                drawerTopics.addView(item, drawerTopics.getChildCount() - 1);
                // Topic rows get their own listener instead of this fragment, so their taps never
                // reach onClick.
                item.setOnClickListener(createTopicListener(option));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids with no case here do nothing.
        switch (v.getId()) {
            case R.id.sign_in_btn:
                SignInLauncher.launch(getActivity());
                break;
            case R.id.drawer_stories:
                Intent storiesIntent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, removing
                // activities above it and handing this intent, with its tab extra, to that
                // instance instead of creating another.
                storiesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                storiesIntent.putExtra("tab", "stories");
                // The delay is requested only when the host is not MainActivity; from MainActivity
                // the listener is still told to close, but the launch happens at once.
                startIntent(storiesIntent, getActivity().getClass().equals(MainActivity.class) ? false : true);
                Analytics.trackEvent("Drawer", "Story selected");
                break;
            case R.id.drawer_bookmark:
                Intent bookmarkIntent = new Intent(getActivity(), MainActivity.class);
                bookmarkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                bookmarkIntent.putExtra("tab", "bookmark");
                startIntent(bookmarkIntent, getActivity().getClass().equals(MainActivity.class) ? false : true);
                Analytics.trackEvent("Drawer", "Bookmark selected");
                break;
            case R.id.drawer_settings:
                startIntent(new Intent(getActivity(), SettingsActivity.class), true);
                Analytics.trackEvent("Drawer", "Settings selected");
                break;
            case R.id.drawer_feedback:
                startIntent(new Intent(getActivity(), FeedbackActivity.class), true);
                Analytics.trackEvent("Drawer", "Feedback selected");
                break;
            case R.id.drawer_playstore:
                // The market scheme is tried first; if no installed app handles it,
                // ActivityNotFoundException leads to the same search in a browser. The fallback
                // call itself is not guarded.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:\"Examplesoft\"")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=pub:\"Examplesoft\"")));
                }
                Analytics.trackEvent("Drawer", "Playstore selected");
                break;
            case R.id.drawer_share:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out "+getResources().getString(R.string.app_name)+" at - https://play.google.com/store/apps/details?id="+getActivity().getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dshare");
                // A chooser makes the user pick the receiving app each time, under the given
                // title.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                Analytics.trackEvent("Drawer", "Share selected");
                break;
            case R.id.drawer_rateme:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY, MULTIPLE_TASK and NEW_DOCUMENT open the store page as its own
                // document, which is not kept on the back stack after the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Same pattern as the store search: a web details page is used when no app handles
                // the market scheme.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                Analytics.trackEvent("Drawer", "Rate me selected");
                break;
            case R.id.drawer_about:
                // This item calls startActivity directly instead of startIntent, so the close
                // listener is not called and no delay applies.
                Intent aboutIntent = new Intent(getActivity(), WebActivity.class);
                aboutIntent.putExtra("title", "Examplesoft | About");
                aboutIntent.putExtra("url", "http://www.examplesoft.example/about");
                startActivity(aboutIntent);
                // Called right after startActivity so the slide and fade animations replace the
                // default transition for this launch.
                getActivity().overridePendingTransition(R.anim.slide_right_enter, R.anim.fade_leave);
                Analytics.trackEvent("Drawer", "About selected");
                break;
            case R.id.drawer_version:
                String changes = getString(R.string.whats_new);

                // The dialog and its analytics event happen only when the whats_new string has
                // text; otherwise the tap does nothing.
                if (changes.length() > 0) {
                    VersionDialogFragment dialog = VersionDialogFragment.newInstance();
                    dialog.setMessage("version " + FtbApplication.versionName + (FtbApplication.isDebug ? " (debug)" : ""), changes);
                    dialog.show(getFragmentManager(), "dialog_version");
                    Analytics.trackEvent("Drawer", "Version selected");
                }

                break;
        }
    }

    /**
     * Builds a TopicClickListener holding this fragment and the chosen option, one per topic row
     * or for the single research item.
     */
    private View.OnClickListener createTopicListener(SearchOption topic) {
        return new TopicClickListener(this, topic);
    }

    /**
     * Shared launch path for in-app destinations. The listener, if set, is always told to close
     * first. The launch is deferred 250 ms only when delayLaunch is true and a listener
     * exists; otherwise it starts at once. new Handler() binds to the calling thread's looper, so
     * calls must come from a looper thread, as click handlers do.
     */
    final void startIntent(Intent intent, boolean delayLaunch) {
        //notify the listener before launching
        if (closeListener != null) {
            closeListener.onClose();
        }

        //launch after a short delay when a listener is set
        if (delayLaunch && closeListener != null) {
            new Handler().postDelayed(new DelayedLaunch(this, intent), 250);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps no reference to the old host; later startIntent
        // calls then launch with no delay.
        closeListener = null;
    }

    /**
     * Hosts call this to receive onClose before drawer launches; passing null turns off both the
     * callback and the delay.
     */
    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Implemented by the host; onClose runs synchronously at the start of startIntent, before any
     * launch.
     */
    public static interface CloseListener {
        public void onClose();
    }
}
