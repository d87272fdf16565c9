package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elmevia.android.model.FieldInfo;

/**
 * Base for visuals that draw a figure for the value scaled to 0..1, filled in the level color.
 * The labels are centered at labelCenter times the width, across or below the figure.
 */
abstract class ScaledVisual extends Visual
{
	protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF rect = new RectF();
	private final float labelCenter;

	ScaledVisual(Context context, FieldInfo model, int type, float labelCenter)
	{
		super(context, model);
		this.type = type;
		this.labelCenter = labelCenter;
		trackPaint.setColor(colorLightGray);
		linePaint.setColor(colorTextGray);
	}

	/**
	 * "percent" values are out of 100. Other values are placed between the first and last scale
	 * entries, so a descending scale ranks lower values higher. The result is clamped to 0..1.
	 */
	@Override
	protected float scaleValue(float value, float[] scale, String scaleType, int precision)
	{
		float scaled;
		if (scaleType.equals("percent") || scale == null || scale.length < 2)
			scaled = value / 100;
		else
			scaled = (value - scale[0]) / (scale[scale.length - 1] - scale[0]);
		return Math.max(0, Math.min(1, scaled));
	}

	@Override
	protected int getLevelIndex(float value, int precision)
	{
		return (value >= 0.7f) ? 2 : (value >= 0.3f) ? 1 : (value >= 0f) ? 0 : -1;
	}

	@Override
	protected void applyValue(String text, float value, int color) {}

	@Override
	protected void layoutContent(int width, int height)
	{
		layoutTexts(width * labelCenter);
		linePaint.setStrokeWidth(width / 60f);
	}

	@Override
	protected void updateContent() {}

	@Override
	public void drawContent(Canvas canvas)
	{
		fillPaint.setColor(valueColor);
		drawFigure(canvas, width);
		drawLabels(canvas, width / 2);
	}

	protected abstract void drawFigure(Canvas canvas, float w);

	/** Draws a line with an arrow head at each end. Lines are horizontal or vertical. */
	protected void drawArrow(Canvas canvas, float x1, float y1, float x2, float y2)
	{
		float h = width / 30f, dx = Math.signum(x2 - x1) * h, dy = Math.signum(y2 - y1) * h;
		float px = dy != 0 ? h : 0, py = dx != 0 ? h : 0;
		canvas.drawLine(x1, y1, x2, y2, linePaint);
		canvas.drawLine(x1, y1, x1 + dx + px, y1 + dy + py, linePaint);
		canvas.drawLine(x1, y1, x1 + dx - px, y1 + dy - py, linePaint);
		canvas.drawLine(x2, y2, x2 - dx + px, y2 - dy + py, linePaint);
		canvas.drawLine(x2, y2, x2 - dx - px, y2 - dy - py, linePaint);
	}
}
