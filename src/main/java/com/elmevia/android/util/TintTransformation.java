/*
 * A Picasso Transformation that draws the source through a colour filter into a new ARGB_8888
 * bitmap of the same size.
 */
package com.elmevia.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Paints a loaded icon in one colour, keeping its shape.
 */
public class TintTransformation implements Transformation {
	private final int color;

	public TintTransformation(int color) {
		this.color = color;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps the source's alpha and replaces its colour: transparent pixels stay clear
		// and opaque ones take the tint.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(output).drawBitmap(source, 0, 0, paint);
		// Picasso requires the source to be recycled when a new bitmap is returned.
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		// Picasso caches by this key, so each colour is cached apart; opaque red gives
		// "tint(-65536)".
		return "tint(" + color + ")";
	}
}
