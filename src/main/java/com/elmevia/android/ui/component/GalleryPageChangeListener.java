package com.elmevia.android.ui.component;

import android.support.v4.view.ViewPager;

/**
 * Tells the gallery's image change listener which image is shown.
 */
class GalleryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final ImageGalleryComponent owner;

	GalleryPageChangeListener(ImageGalleryComponent owner) {
		this.owner = owner;
	}

	@Override
	public void onPageSelected(int position) {
		if (owner.imageChangeListener != null) {
			owner.imageChangeListener.onImageSelected(position);
		}
	}
}
