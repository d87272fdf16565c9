package com.elmevia.android.ui.chips;

import android.view.ViewTreeObserver;

/**
 * Places the chips again whenever their number changed since the last layout, as after setChips,
 * which brings in chips without placing them.
 */
class ChipsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final ChipsView owner;
	private int chipCount;

	ChipsLayoutListener(ChipsView owner) {
		this.owner = owner;
	}

	@Override
	public void onGlobalLayout() {
		if (owner.chips.size() != chipCount) {
			chipCount = owner.chips.size();
			owner.relayoutChips();
		}
	}
}
