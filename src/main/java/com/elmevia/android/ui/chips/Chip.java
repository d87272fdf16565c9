/*
 * Keeps one chip's entry and its horizontal placement, for either kind of chip. Exactly one of
 * view and drawable is set, and the constructor used decides which. setPosition lays out the chip
 * and records its left edge. getLeft, getRight and getWidth then let the row work out where the
 * next chip goes.
 */
package com.elmevia.android.ui.chips;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.elmevia.android.model.CompareEntry;

/**
 * One compare entry in the chips row: a round image view, which its parent draws, or a text pill
 * drawable, which the row draws itself.
 */
public class Chip {

	private final View view;
	private final Drawable drawable;
	private final CompareEntry entry;
	/**
	 * Set only by setPosition; it stays 0 until the chip is placed.
	 */
	private int left;

	public Chip(ImageView view, CompareEntry entry) {
		this.view = view;
		this.drawable = null;
		this.entry = entry;
	}

	public Chip(Drawable drawable, CompareEntry entry) {
		this.view = null;
		this.drawable = drawable;
		this.entry = entry;
	}

	public void setPosition(int x, int y) {
		left = x;
		if (view != null) {
			// Uses the measured size, so the view must be measured before it is placed, or it gets
			// zero size.
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
		} else {
			drawable.setBounds(x, y, x + drawable.getIntrinsicWidth(), y + drawable.getIntrinsicHeight());
		}
	}

	public int getWidth() {
		// For example, a chip placed at x = 40 with a width of 120 has getRight 160.
		return view != null ? view.getMeasuredWidth() : drawable.getIntrinsicWidth();
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return left + getWidth();
	}

	public void draw(Canvas canvas) {
		// Image view chips draw nothing here; their parent draws them as child views.
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	public CompareEntry getEntry() {
		return entry;
	}

	public View getView() {
		return view;
	}
}
