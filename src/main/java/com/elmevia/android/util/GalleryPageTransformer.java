package com.elmevia.android.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades and shrinks gallery pages as they move away from the centre.
 */
public class GalleryPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		float offset = Math.min(Math.abs(position), 1f);
		float scale = 1f - offset * 0.15f;
		page.setAlpha(1f - offset * 0.5f);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
