/*
 * Draws ten figures, each a circle head over a rounded body. The first round(value·10) of them are
 * in the fill colour and the rest in the track colour.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Two rows of five people, the value's share of them filled.
 */
public class PopulationVisual extends ScaledVisual
{
	public PopulationVisual(Context context, FieldInfo model)
	{
		super(context, model, 14, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		// Rounds to whole people, so value 0.36 gives 3.6, which rounds to 4 filled.
		int filled = Math.round(value * 10);
		for (int i = 0; i < 10; i++)
		{
			// i % 5 picks the column and i / 5 the row, so figures 0–4 form the top row and fill
			// first.
			float cx = w * (0.18f + (i % 5) * 0.16f), top = w * (0.03f + (i / 5) * 0.29f);
			canvas.drawCircle(cx, top + w * 0.05f, w * 0.045f, i < filled ? fillPaint : trackPaint);
			rect.set(cx - w * 0.055f, top + w * 0.11f, cx + w * 0.055f, top + w * 0.26f);
			canvas.drawRoundRect(rect, w * 0.03f, w * 0.03f, i < filled ? fillPaint : trackPaint);
		}
	}
}
