/*
 * Listens to the progress bar's slide animation and hides the bar when the animation ends; start
 * and repeat are ignored.
 */
package com.elmevia.android.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the progress bar once it has slid out.
 */
class SlideAnimationListener implements Animation.AnimationListener {

	final WebActivity activity;

	SlideAnimationListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The view client's onPageStarted makes the bar visible again for the next load.
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
