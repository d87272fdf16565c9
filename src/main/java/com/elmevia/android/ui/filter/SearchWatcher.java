/*
 * Text watcher on the TextFilter input whose only job is to report edits through the filter's
 * notifyChanged.
 */
package com.elmevia.android.ui.filter;

import android.text.Editable;

import com.elmevia.android.util.SuppressibleTextWatcher;

/**
 * Reports typed text to the filter's listener unless the watcher is switched off.
 */
class SearchWatcher extends SuppressibleTextWatcher {

    private final TextFilter filter;

    SearchWatcher(TextFilter filter) {
        this.filter = filter;
    }

    /**
     * Left empty: only the completed edit is reported.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stays off while TextFilter.setTextSilently changes the text, so reset does not report a
        // change.
        if (isEnabled()) {
            filter.notifyChanged();
        }
    }
}
