package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elmevia.android.model.FieldInfo;

/**
 * Score ring: a light track with an arc of 360 degrees times the value, the number inside.
 */
public class SmartRatingVisual extends ScaledVisual
{
	public SmartRatingVisual(Context context, FieldInfo model)
	{
		super(context, model, 1, 0.5f);
		fillPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float stroke = w / 12;
		fillPaint.setStrokeWidth(stroke);
		trackPaint.setStrokeWidth(stroke);
		rect.set(stroke / 2, stroke / 2, w - stroke / 2, w - stroke / 2);
		canvas.drawOval(rect, trackPaint);
		canvas.drawArc(rect, -90, 360 * value, false, fillPaint);
	}
}
