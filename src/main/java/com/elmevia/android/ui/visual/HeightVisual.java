package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Column filled from the bottom to the value, with an arrow giving its height.
 */
public class HeightVisual extends ScaledVisual
{
	public HeightVisual(Context context, FieldInfo model)
	{
		super(context, model, 11, 0.8f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float bottom = w * 0.6f, top = bottom - w * 0.55f * value;
		canvas.drawRect(w * 0.38f, w * 0.05f, w * 0.62f, bottom, trackPaint);
		canvas.drawRect(w * 0.38f, top, w * 0.62f, bottom, fillPaint);
		drawArrow(canvas, w * 0.7f, bottom, w * 0.7f, top);
	}
}
