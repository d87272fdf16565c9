package com.elmevia.android.ui.delegate;

import android.graphics.Canvas;

/**
 * Draws a rating into a DelegatingView.
 */
public interface RatingDelegate {

    void setColor(int color);

    void setSize(int size);

    void draw(Canvas canvas);
}
