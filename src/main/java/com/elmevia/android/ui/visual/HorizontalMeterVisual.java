/*
 * Draws a rounded track across 90% of the width. Over it goes a rounded fill whose right edge
 * follows the scaled value.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Number above a gray track filled from the left to the value.
 */
public class HorizontalMeterVisual extends ScaledVisual
{
	public HorizontalMeterVisual(Context context, FieldInfo model)
	{
		super(context, model, 5, 0.4f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		rect.set(w * 0.05f, w * 0.7f, w * 0.95f, w * 0.8f);
		canvas.drawRoundRect(rect, w * 0.05f, w * 0.05f, trackPaint);
		// Only the right edge of the track's rect moves. Value 0.5 ends the fill at 0.05w + 0.45w
		// = 0.5w, halfway along.
		rect.right = rect.left + w * 0.9f * value;
		canvas.drawRoundRect(rect, w * 0.05f, w * 0.05f, fillPaint);
	}
}
