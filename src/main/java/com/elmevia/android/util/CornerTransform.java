package com.elmevia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a loaded image with the given radius, inset by the margin.
 */
public class CornerTransform implements Transformation {
	private final int radius;
	private final float margin;
	private final int corners;

	/**
	 * @param corners how many corners are rounded; only all four (4) are supported.
	 */
	public CornerTransform(int radius, float margin, int corners) {
		this.radius = radius;
		this.margin = margin;
		this.corners = corners;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		return "corners(radius=" + radius + ", margin=" + margin + ", corners=" + corners + ")";
	}
}
