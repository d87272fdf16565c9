package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Square whose area follows the value, inside the square of the full scale.
 */
public class AreaSquareVisual extends ScaledVisual
{
	public AreaSquareVisual(Context context, FieldInfo model)
	{
		super(context, model, 16, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float half = w * 0.27f, s = half * (float) Math.sqrt(value);
		canvas.drawRect(w / 2 - half, w * 0.32f - half, w / 2 + half, w * 0.32f + half, trackPaint);
		canvas.drawRect(w / 2 - s, w * 0.32f - s, w / 2 + s, w * 0.32f + s, fillPaint);
	}
}
