/*
 * Draws a stroked half-ring gauge, an arc filled along it to the scaled value, and a needle from
 * the centre ending at a small hub circle.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elmevia.android.model.FieldInfo;

/**
 * Half-circle gauge filled to the value, with a needle at value times 180 degrees.
 */
public class SpeedometerVisual extends ScaledVisual
{
	public SpeedometerVisual(Context context, FieldInfo model)
	{
		super(context, model, 10, 0.8f);
		fillPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float cx = w / 2, cy = w * 0.52f, r = w * 0.4f;
		fillPaint.setStrokeWidth(w / 10);
		trackPaint.setStrokeWidth(w / 10);
		rect.set(cx - r, cy - r, cx + r, cy + r);
		// 180 is the left end, and a clockwise sweep of 180 degrees covers the upper half.
		canvas.drawArc(rect, 180, 180, false, trackPaint);
		canvas.drawArc(rect, 180, 180 * value, false, fillPaint);
		// In math angles, value 0 gives π (pointing left), 0.5 points straight up and 1 gives 0
		// (pointing right). Sine is subtracted because screen y grows downward.
		double a = Math.PI * (1 - value);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy - (float) Math.sin(a) * r, linePaint);
		canvas.drawCircle(cx, cy, w / 30, linePaint);
	}
}
