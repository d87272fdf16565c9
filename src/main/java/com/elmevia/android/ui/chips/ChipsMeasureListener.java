package com.elmevia.android.ui.chips;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * The row is measured against its parent's width, which is 0 on the first pass, so it is measured
 * again once the parent is wider than the row.
 */
class ChipsMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final ChipsView owner;

	ChipsMeasureListener(ChipsView owner) {
		this.owner = owner;
	}

	@Override
	public void onGlobalLayout() {
		View parent = (View) owner.getParent();
		if (parent != null && owner.getWidth() < parent.getWidth()) {
			owner.requestLayout();
		}
	}
}
