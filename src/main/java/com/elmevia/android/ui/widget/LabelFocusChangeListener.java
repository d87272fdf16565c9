package com.elmevia.android.ui.widget;

import android.view.View;

/**
 * Draws the label and underline in the accent colour while the field has focus.
 */
class LabelFocusChangeListener implements View.OnFocusChangeListener {

    final LabelEditText owner;

    LabelFocusChangeListener(LabelEditText owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // setColor also sets the alpha, which the label fade owns.
        int alpha = owner.textPaint.getAlpha();
        owner.textPaint.setColor(hasFocus ? owner.accentColor : owner.textColor);
        owner.textPaint.setAlpha(alpha);
        owner.linePaint.setColor(hasFocus ? owner.accentColor : owner.lineColor);
        owner.invalidate();
    }
}
