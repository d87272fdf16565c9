/*
 * Watches the feedback text field and enables or disables the activity's send menu item after each
 * edit; only afterTextChanged acts.
 */
package com.elmevia.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the send action only while the feedback text is not empty.
 */
class FeedbackTextWatcher implements TextWatcher {

	final FeedbackActivity activity;

	FeedbackTextWatcher(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// While sendItem is null the edit is skipped, and the item's state is set again only on a
		// later edit.
		if (activity.sendItem != null) {
			activity.sendItem.setEnabled(s.length() > 0);
		}
	}
}
