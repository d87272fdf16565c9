/*
 * Shows only the value text, drawing no figure, and colours that text with the text shade of its
 * level colour.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.model.FieldInfo;

/**
 * Large number in the text color of its level.
 */
public class ColoredNumberVisual extends ScaledVisual
{
	public ColoredNumberVisual(Context context, FieldInfo model)
	{
		super(context, model, 8, 0.5f);
	}

	@Override
	protected void applyValue(String text, float value, int color)
	{
		// Green, yellow and red level colours map to their text shades. Any other colour falls
		// back to dark gray.
		valuePaint.setColor(color == colorGreen ? colorGreenText : color == colorYellow ? colorYellowText
				: color == colorRed ? colorRedText : colorTextGrayDark);
	}

	@Override
	protected void layoutContent(int width, int height)
	{
		// The size, a third of the width, is set before the parent's layoutContent lays out the
		// texts.
		valuePaint.setTextSize(width / 3f);
		super.layoutContent(width, height);
	}

	@Override
	protected void drawFigure(Canvas canvas, float w) {}
}
