/*
 * Draws a track disc and a filled wedge of 360·value degrees. The start of -90 puts the wedge at
 * 12 o'clock, and value 0.25 gives a quarter.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Light disc with a slice of 360 degrees times the value.
 */
public class PieVisual extends ScaledVisual
{
	public PieVisual(Context context, FieldInfo model)
	{
		super(context, model, 7, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		rect.set(w * 0.23f, w * 0.05f, w * 0.77f, w * 0.59f);
		canvas.drawOval(rect, trackPaint);
		canvas.drawArc(rect, -90, 360 * value, true, fillPaint);
	}
}
