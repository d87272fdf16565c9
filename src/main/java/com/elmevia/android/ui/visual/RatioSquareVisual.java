package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Square split at the value: the share on the left filled, the rest light.
 */
public class RatioSquareVisual extends ScaledVisual
{
	public RatioSquareVisual(Context context, FieldInfo model)
	{
		super(context, model, 19, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float left = w * 0.23f, top = w * 0.05f, side = w * 0.54f;
		canvas.drawRect(left, top, left + side, top + side, trackPaint);
		canvas.drawRect(left, top, left + side * value, top + side, fillPaint);
	}
}
