package com.elmevia.android.util;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The interpolator shared by the app's fades and slides.
 */
public class Interpolators {

	public static Interpolator createInterpolator() {
		return new FastOutSlowInInterpolator();
	}
}
