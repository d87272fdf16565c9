/*
 * Draws the triangle in the track colour, then redraws it in the fill colour clipped to a band
 * rising from the base. The fill therefore keeps the slanted edges.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.elmevia.android.model.FieldInfo;

/**
 * Triangle filled from its base up to the value.
 */
public class PyramidVisual extends ScaledVisual
{
	private final Path path = new Path();

	public PyramidVisual(Context context, FieldInfo model)
	{
		super(context, model, 13, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		path.reset();
		path.moveTo(w / 2, w * 0.05f);
		path.lineTo(w * 0.9f, w * 0.6f);
		path.lineTo(w * 0.1f, w * 0.6f);
		path.close();
		canvas.drawPath(path, trackPaint);
		canvas.save();
		// The band is 0.55w·value tall, and 0.55w is the triangle's full height, so value 1
		// reaches the apex. restore removes the clip.
		canvas.clipRect(0, w * (0.6f - 0.55f * value), w, w * 0.6f);
		canvas.drawPath(path, fillPaint);
		canvas.restore();
	}
}
