package com.elmevia.android.ui.widget;

/**
 * Hides the label of a non-floating field once its text is empty.
 */
class LabelUpdateRunnable implements Runnable {

    final LabelEditText owner;

    LabelUpdateRunnable(LabelEditText owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.length() == 0 && !owner.floating) {
            owner.labelVisible = false;
            owner.textPaint.setAlpha(0);
            owner.invalidate();
        }
    }
}
