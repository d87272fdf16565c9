/*
 * Draws five stacked rounded slabs 0.11w apart. The lowest round(value·5) of them are filled.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Stack of five slabs, filled from the bottom in proportion to the value.
 */
public class QuantityStackVisual extends ScaledVisual
{
	public QuantityStackVisual(Context context, FieldInfo model)
	{
		super(context, model, 4, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		// Value 0.5 gives 2.5, which rounds to 3 slabs. i = 0 is the bottom slab, so the fill
		// grows upward.
		int filled = Math.round(value * 5);
		for (int i = 0; i < 5; i++)
		{
			float bottom = w * (0.58f - i * 0.11f);
			rect.set(w * 0.2f, bottom - w * 0.09f, w * 0.8f, bottom);
			canvas.drawRoundRect(rect, w * 0.03f, w * 0.03f, i < filled ? fillPaint : trackPaint);
		}
	}
}
