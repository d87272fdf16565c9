/*
 * Rotates every layer about the centre of its bounds by a stored angle. The angle is 0 when
 * collapsed and half a turn when expanded, counter-clockwise unless clockwise is set. setExpanded
 * jumps straight to the target angle. animateToggle flips the state and animates from the angle
 * now drawn over 200 ms.
 */
package com.elmevia.android.ui.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Draws its layers turned half a circle while expanded; the turn can be animated.
 */
public class ExpandArrowDrawable extends LayerDrawable {

    private final boolean clockwise;
    private boolean expanded;
    private float rotation;

    public ExpandArrowDrawable(Drawable[] layers) {
        this(layers, false);
    }

    public ExpandArrowDrawable(Drawable[] layers, boolean clockwise) {
        super(layers);
        this.clockwise = clockwise;
    }

    /**
     * Canvas rotation is clockwise for positive degrees, so -180 turns counter-clockwise.
     */
    private float expandedRotation() {
        return expanded ? (clockwise ? 180f : -180f) : 0f;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        rotation = expandedRotation();
        invalidateSelf();
    }

    public void animateToggle(final View view) {
        expanded = !expanded;
        // Starts from the angle currently drawn, not from the old target.
        ValueAnimator animator = ValueAnimator.ofFloat(rotation, expandedRotation());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
                // Also invalidates the given view so it redraws on every frame.
                view.invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // save and restore keep the rotation from affecting anything drawn on the canvas after the
        // layers.
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        super.draw(canvas);
        canvas.restore();
    }
}
