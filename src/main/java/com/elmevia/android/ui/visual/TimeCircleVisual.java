/*
 * Draws a clock: a stroked ring, an arc clockwise from 12 o'clock for the scaled value, twelve
 * hour ticks, and a hand at the arc's end angle.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elmevia.android.model.FieldInfo;

/**
 * Clock face with an arc and a hand for the share of the full circle.
 */
public class TimeCircleVisual extends ScaledVisual
{
	public TimeCircleVisual(Context context, FieldInfo model)
	{
		super(context, model, 9, 0.8f);
		fillPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		float cx = w / 2, cy = w * 0.32f, r = w * 0.26f;
		fillPaint.setStrokeWidth(w / 25);
		trackPaint.setStrokeWidth(w / 25);
		rect.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawOval(rect, trackPaint);
		canvas.drawArc(rect, -90, 360 * value, false, fillPaint);
		for (int i = 0; i < 12; i++)
		{
			// Tick i sits at i·30 degrees clockwise from 12 o'clock. Sine gives x and negative
			// cosine gives y, so i = 3 lands at 3 o'clock. Each tick runs from 0.72r to 0.82r.
			float sin = (float) Math.sin(Math.PI * i / 6), cos = (float) Math.cos(Math.PI * i / 6);
			canvas.drawLine(cx + sin * r * 0.72f, cy - cos * r * 0.72f, cx + sin * r * 0.82f, cy - cos * r * 0.82f, linePaint);
		}
		// The angle matches the arc's end, so value 0.25 gives π/2, pointing at 3 o'clock. The
		// hand is 0.6r long.
		double a = 2 * Math.PI * value;
		canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * r * 0.6f, cy - (float) Math.cos(a) * r * 0.6f, linePaint);
	}
}
