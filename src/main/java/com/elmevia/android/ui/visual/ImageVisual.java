/*
 * Shows a field's value as a picture in an ImageView that the constructor adds to the given host
 * view. Type 32 makes Visual.measure use four fifths of the offered width, capped at its maximum
 * size. applyValue is empty, so the image is requested only in updateContent, which the base class
 * runs once a width is set.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.squareup.picasso.Picasso;

public class ImageVisual extends Visual
{
	private final Picasso imageLoader;
	private final ColorDrawable placeholder;
	private final ImageView imageView;

	public ImageVisual(Context context, FieldInfo model, ViewGroup host)
	{
		super(context, model);
		type = 32;

		imageLoader = Picasso.with(context);
		placeholder = new ColorDrawable(context.getResources().getColor(R.color.ftb_gray));

		imageView = new ImageView(context);
		host.addView(imageView);
	}

	@Override
	protected void applyValue(String text, float value, int color) {}

	@Override
	protected void layoutContent(int width, int height)
	{
		imageView.measure(width, height);
		imageView.layout(0, 0, width, height);
	}

	@Override
	protected void updateContent()
	{
		// An empty value still loads the bundled placeholder image, and both loads are resized to
		// a width-by-width square.
		if (valueText.length() > 0)
			imageLoader.load(valueText).resize(width, width).centerInside().placeholder(placeholder).into(imageView);
		else	
			imageLoader.load(R.drawable.img_placeholder).resize(width, width).centerInside().placeholder(placeholder).into(imageView);
	}

	@Override
	public void drawContent(Canvas canvas)
	{
		imageView.draw(canvas);
	}
}
