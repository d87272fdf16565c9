package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Circle whose area follows the value, inside the circle of the full scale.
 */
public class AreaCircleVisual extends ScaledVisual
{
	public AreaCircleVisual(Context context, FieldInfo model)
	{
		super(context, model, 17, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float r = w * 0.28f;
		canvas.drawCircle(w / 2, w * 0.32f, r, trackPaint);
		canvas.drawCircle(w / 2, w * 0.32f, r * (float) Math.sqrt(value), fillPaint);
	}
}
