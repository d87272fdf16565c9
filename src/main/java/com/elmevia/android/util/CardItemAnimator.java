/*
 * Adds run a fade-in and rise on the view's own ViewPropertyAnimator, and report the end to the
 * RecyclerView. Changed items are rebound without any change animation.
 */
package com.elmevia.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Cards fade in while rising a quarter of the list height into place; changed cards don't flash.
 */
public class CardItemAnimator extends DefaultItemAnimator {
	private final RecyclerView recyclerView;

	public CardItemAnimator(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// Without change animations a changed item is rebound in its existing view, with no
		// cross-fade.
		setSupportsChangeAnimations(false);
	}

	@Override
	public boolean animateAdd(final RecyclerView.ViewHolder holder) {
		final View view = holder.itemView;
		view.setAlpha(0f);
		// The start offset is a quarter of the list height: an 800 px list starts each new card
		// 200 px below its place.
		view.setTranslationY(recyclerView.getHeight() / 4f);
		view.animate().alpha(1f).translationY(0f).setDuration(getAddDuration())
				.setInterpolator(Interpolators.createInterpolator())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The view's animator is reused, so the listener is cleared to keep it
						// from firing for later animations of the recycled view.
						view.animate().setListener(null);
						view.setAlpha(1f);
						view.setTranslationY(0f);
						// Lets the RecyclerView know the add is done, so the holder can be
						// recycled normally.
						dispatchAddFinished(holder);
					}
				}).start();
		// False tells the RecyclerView no runPendingAnimations call is needed, because the
		// animation has already started.
		return false;
	}
}
