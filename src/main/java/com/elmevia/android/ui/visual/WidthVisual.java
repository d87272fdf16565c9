package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Bar spreading from the middle to the value's share of the width, with an arrow across it.
 */
public class WidthVisual extends ScaledVisual
{
	public WidthVisual(Context context, FieldInfo model)
	{
		super(context, model, 12, 0.75f);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float half = w * 0.45f * value;
		canvas.drawRect(w * 0.05f, w * 0.22f, w * 0.95f, w * 0.38f, trackPaint);
		canvas.drawRect(w / 2 - half, w * 0.22f, w / 2 + half, w * 0.38f, fillPaint);
		drawArrow(canvas, w / 2 - half, w * 0.46f, w / 2 + half, w * 0.46f);
	}
}
