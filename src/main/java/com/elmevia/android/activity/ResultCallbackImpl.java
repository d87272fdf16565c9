package com.elmevia.android.activity;

import android.os.Bundle;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.DrawerFragment;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.util.LastLocationProvider;

/**
 * Takes the sync (19) reply: stores the config, then closes the sync dialog, lists the topics in
 * the drawer and starts the tabs.
 * A failed first sync offers a retry.
 */
class ResultCallbackImpl implements ServiceReceiver.ResultListener {

	final MainActivity activity;

	ResultCallbackImpl(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if (resultCode == 1 && activity.session.update(resultData.getString("results"))) {
			LastLocationProvider.saveSyncTime(activity);
			if (activity.syncDialog != null) {
				activity.syncDialog.dismiss();
				activity.syncDialog = null;
				((DrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.drawer)).showTopics();
				activity.bottomBar.setOnMenuTabClickListener(new BottomBarTabListener(activity));
			}
		} else if (activity.syncDialog != null) {
			activity.syncDialog.showRetry();
		}
	}
}
