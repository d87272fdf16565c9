/*
 * Draws a five-star rating as ten half-star outlines laid side by side, filling the first
 * filledCount halves with filledPaint and the rest with emptyPaint. setSize has to run before
 * draw, because it sets the spacing and builds both half paths. setRating picks how many halves
 * are filled, and setColor recolors only the filled halves.
 */
package com.elmevia.android.ui.delegate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.elmevia.android.alcohol.R;

public class StarRatingDelegate implements RatingDelegate {

    /**
     * emptyPaint is copied from filledPaint in the constructor, so it keeps the light gray even
     * after setColor changes filledPaint.
     */
    protected final Paint emptyPaint, filledPaint;
    /**
     * Horizontal distance between stars, which is also the square each star is drawn in.
     */
    protected float starStep;
    // Number of half stars to fill, out of ten
    protected int filledCount;
    /**
     * Each path holds one half of a single star and is reused for every star by translating the
     * canvas.
     */
    protected final Path leftHalf, rightHalf;


    public StarRatingDelegate(Context context) {
        int grayColor = context.getResources().getColor(R.color.light_gray);
        filledPaint = new Paint();
        filledPaint.setAntiAlias(true);
        filledPaint.setColor(grayColor);
        filledPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        emptyPaint = new Paint(filledPaint);

        leftHalf = new Path();
        rightHalf = new Path();
    }

    public void setRating(float rating) {
        // The rating is treated as a 0 to 1 fraction, for example 0.74 * 10 = 7.4 rounds to 7
        // halves, which is three and a half stars.
        filledCount = Math.round(rating * 10);
    }

    @Override
    public void setColor(int color) {
        filledPaint.setColor(color);
    }

    @Override
    public void setSize(int size) {
        // Five stars share the size, so each one gets a fifth of it.
        starStep = 0.2f * size;

        buildHalf(leftHalf, starStep, true, false);
        buildHalf(rightHalf, starStep, false, true);

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Even indices draw a left half and odd indices draw a right half, and the canvas only
        // moves after a right half, so both halves land on the same star.
        for (int i = 0; i < 10; i++) {
            canvas.drawPath((i % 2 == 0) ? leftHalf : rightHalf, (i < filledCount ? filledPaint : emptyPaint));

            if (i % 2 == 1) {
                canvas.translate(starStep, 0);
            }
        }
        canvas.restore();
    }

    /**
     * Coordinates are fractions of width, so the star fits a width-by-width square, and the two
     * halves meet on the line x = width/2. If both flags are set, both outlines go into the same
     * path.
     */
    public static void buildHalf(Path p, float width, boolean left, boolean right) {
        p.reset();

        if (left) {
            p.moveTo(width * 0.5f, width * 0.7605f);
            p.lineTo(width * 0.2429f, width * 0.8956f);
            p.lineTo(width * 0.2920f, width * 0.6090f);
            p.lineTo(width * 0.0840f, width * 0.4067f);
            p.lineTo(width * 0.3714f, width * 0.3648f);
            p.lineTo(width * 0.5f, width * 0.1044f);
        }
        if (right) {
            p.moveTo(width * 0.5f, width * 0.1044f);
            p.lineTo(width * 0.6286f, width * 0.3648f);
            p.lineTo(width * 0.9160f, width * 0.4067f);
            p.lineTo(width * 0.7080f, width * 0.6090f);
            p.lineTo(width * 0.7573f, width * 0.8956f);
            p.lineTo(width * 0.5f, width * 0.7605f);
        }
        p.close();
    }
}
