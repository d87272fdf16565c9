package com.elmevia.android.ui.widget;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fades the label in with the first character and hides it again when the text is cleared. The
 * search icon shows only while the text is empty.
 */
class LabelTextWatcher implements TextWatcher {

    final LabelEditText owner;
    private final Handler handler;
    private final LabelUpdateRunnable runnable;
    private final LabelEditText.LabelFadeAnimation animation;

    LabelTextWatcher(LabelEditText owner, Handler handler, LabelUpdateRunnable runnable, LabelEditText.LabelFadeAnimation animation) {
        this.owner = owner;
        this.handler = handler;
        this.runnable = runnable;
        this.animation = animation;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.iconVisible = owner.iconEnabled && s.length() == 0;
        if (!owner.floating) {
            handler.removeCallbacks(runnable);
            if (s.length() == 0) {
                handler.post(runnable);
            } else if (!owner.labelVisible) {
                owner.labelVisible = true;
                owner.startAnimation(animation);
            }
        }
        owner.invalidate();
    }
}
