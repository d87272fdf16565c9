/*
 * Leaves drawing the stars to StarRatingDelegate. applyValue hands it the rating and the level
 * colour, and layoutContent hands it the full width. drawFigure shifts the canvas down 0.2w before
 * the delegate draws.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.ui.delegate.StarRatingDelegate;

/**
 * Five stars across the width, filled in half stars to the value in the level color.
 */
public class StarRatingVisual extends ScaledVisual
{
	private final StarRatingDelegate delegate;

	public StarRatingVisual(Context context, FieldInfo model)
	{
		super(context, model, 15, 0.7f);
		delegate = new StarRatingDelegate(context);
	}

	@Override
	protected void applyValue(String text, float value, int color)
	{
		delegate.setRating(value);
		delegate.setColor(color);
	}

	@Override
	protected void layoutContent(int width, int height)
	{
		// The parent lays out the labels first; the delegate is then sized to the full view width.
		super.layoutContent(width, height);
		delegate.setSize(width);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w)
	{
		canvas.save();
		canvas.translate(0, w * 0.2f);
		drawStars(canvas);
		canvas.restore();
	}

	/**
	 * Runs with the canvas already shifted, so an override draws in that shifted space.
	 */
	protected void drawStars(Canvas canvas)
	{
		delegate.draw(canvas);
	}
}
