/*
 * Draws five bottom-aligned squares, each 0.03w wider than the last. The first round(value·5) of
 * them are filled.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Row of five growing blocks, filled up to the value.
 */
public class SizeBlocksVisual extends ScaledVisual
{
	public SizeBlocksVisual(Context context, FieldInfo model)
	{
		super(context, model, 18, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		int filled = Math.round(value * 5);
		float x = w * 0.07f;
		for (int i = 0; i < 5; i++)
		{
			float side = w * (0.08f + i * 0.03f);
			canvas.drawRect(x, w * 0.58f - side, x + side, w * 0.58f, i < filled ? fillPaint : trackPaint);
			// Each block starts 0.04w after the previous one ends. Sides of 0.08w to 0.20w plus
			// four gaps end the row at 0.93w.
			x += side + w * 0.04f;
		}
	}
}
