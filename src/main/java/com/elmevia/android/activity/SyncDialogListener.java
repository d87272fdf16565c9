package com.elmevia.android.activity;

import com.elmevia.android.fragment.SyncDialogFragment;

/**
 * Sends the sync request again when the dialog's retry is tapped or it is cancelled.
 */
class SyncDialogListener implements SyncDialogFragment.DismissListener {

	final MainActivity activity;

	SyncDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.requestSync();
	}
}
