/*
 * An animation listener for FilterFragment's snackbar that sets the view to GONE when the
 * animation finishes, so the hidden snackbar no longer takes layout space. The start and repeat
 * events are ignored.
 */
package com.elmevia.android.fragment;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the snackbar once its slide-out ends.
 */
class SnackbarAnimationListener implements Animation.AnimationListener {

    final FilterFragment owner;

    SnackbarAnimationListener(FilterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.snackbar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
