/*
 * Draws a square whose side grows with the square root of the scaled value, so its area is
 * proportional to that value, over a full-scale track square.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Square whose area follows the value, with arrows giving its width and height.
 */
public class AreaArrowsVisual extends ScaledVisual
{
	public AreaArrowsVisual(Context context, FieldInfo model)
	{
		super(context, model, 3, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		// The side is s = max·√value, so value 0.25 gives half the side and a quarter of the area.
		// The arrows sit 0.06w below and left of it.
		float x = w * 0.3f, y = w * 0.52f, max = w * 0.45f, s = max * (float) Math.sqrt(value);
		canvas.drawRect(x, y - max, x + max, y, trackPaint);
		canvas.drawRect(x, y - s, x + s, y, fillPaint);
		drawArrow(canvas, x, y + w * 0.06f, x + s, y + w * 0.06f);
		drawArrow(canvas, x - w * 0.06f, y, x - w * 0.06f, y - s);
	}
}
