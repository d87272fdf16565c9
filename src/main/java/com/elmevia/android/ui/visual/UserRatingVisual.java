/*
 * Draws a user rating as its number followed by the parent's stars, on one row one text line high.
 * When the scaled rating is not positive, it takes no height and draws nothing.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.util.AppUtils;

public class UserRatingVisual extends StarRatingVisual
{
	private final int starWidth;

	private int textHeight, starSpacing;
	private float valueWidth;
	private boolean hasRating;

	public UserRatingVisual(Context context, FieldInfo model)
	{
		super(context, model);
		type = 25;
		starWidth = AppUtils.getDimensionInt(context, R.dimen.srp_viz_star_rating_width);
		valuePaint.setColor(colorTextGray);
	}

	@Override
	protected void applyValue(String text, float value, int color)
	{
		super.applyValue(text, value, color);
		hasRating = value > 0;
	}

	@Override
	protected void layoutContent(int width, int height)
	{
		// The parent lays out at star width. The valueY set here replaces the one that layoutTexts
		// computed, because measure calls layoutContent after layoutTexts.
		super.layoutContent(starWidth, height);
		valuePaint.setTextSize(starWidth * 0.22f);
		textHeight = (int) (valuePaint.descent() - valuePaint.ascent());
		valueY = (int) (valuePaint.descent() - valuePaint.ascent());
		starSpacing = starWidth / 5;
	}

	@Override
	public int getHeight()
	{
		return hasRating ? textHeight : 0;
	}

	@Override
	protected void updateContent()
	{
		super.updateContent();
		// The text is measured after layoutContent has set the text size, because measure calls
		// updateContent last.
		valueWidth = valuePaint.measureText(valueText);
	}

	@Override
	public void drawContent(Canvas canvas)
	{
		if (hasRating)
		{
			// The paint is center-aligned, so centering at half the width starts the number at x
			// 0.
			canvas.drawText(valueText, valueWidth / 2, valueY, valuePaint);

			canvas.save();
			canvas.translate(valueWidth + starSpacing / 2, textHeight - starSpacing);
			drawStars(canvas);
			canvas.restore();
		}
	}

	@Override
	public float scaleValue(float value, float[] scale, String scaleType, int precision)
	{
		// rating divided by five
		return value / 5;
	}

	@Override
	public int getLevelIndex(float value, int precision)
	{
		// Because scaleValue divides by five, a rating of 3.5 becomes 0.7 and level 2, and a
		// rating of 2 becomes 0.4 and level 1.
		return (value >= 0.7f) ? 2 : (value >= 0.3f) ? 1 : (value >= 0f) ? 0 : -1;
	}
}
