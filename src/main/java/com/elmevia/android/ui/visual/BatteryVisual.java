/*
 * Draws a rounded battery body with a small terminal on its right, both in the track colour, and a
 * fill bar whose length follows the scaled value.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Battery lying on its side, charged to the value.
 */
public class BatteryVisual extends ScaledVisual
{
	public BatteryVisual(Context context, FieldInfo model)
	{
		super(context, model, 2, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float pad = w / 30;
		rect.set(w * 0.08f, w * 0.15f, w * 0.86f, w * 0.55f);
		canvas.drawRoundRect(rect, pad * 2, pad * 2, trackPaint);
		canvas.drawRect(w * 0.86f, w * 0.27f, w * 0.92f, w * 0.43f, trackPaint);
		// The fill is inset by pad on every side. Its width goes from 0 to the body width minus
		// 2·pad as value goes from 0 to 1.
		canvas.drawRect(rect.left + pad, rect.top + pad, rect.left + pad + (rect.width() - 2 * pad) * value,
				rect.bottom - pad, fillPaint);
	}
}
