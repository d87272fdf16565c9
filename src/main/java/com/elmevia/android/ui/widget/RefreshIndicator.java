/*
 * Animates a bar drawn from within its host view's own drawing. The host sets bounds and colours,
 * calls start and stop, and calls draw, which asks for the next frame while running. Each 2000 ms
 * cycle has one phase per colour. In each phase the current colour fills the bar and the next one
 * widens from the centre to the full width. Nothing is drawn while stopped or while bounds are
 * empty.
 */
package com.elmevia.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * A bar drawn by its host view: while running, each of the four colours in turn spreads out from
 * the centre over the one before.
 */
public class RefreshIndicator {

    private static final long CYCLE = 2000;

    private final View host;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    /**
     * Until setColorScheme is called, the four entries are 0, which is a fully transparent colour.
     */
    private int[] colors = new int[4];
    private boolean running;
    private long startTime;

    public RefreshIndicator(View host) {
        this.host = host;
        paint.setAntiAlias(true);
    }

    public void setColorScheme(int color1, int color2, int color3, int color4) {
        colors = new int[]{color1, color2, color3, color4};
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public void start() {
        // A repeated start is ignored, so the cycle does not restart.
        if (!running) {
            running = true;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            ViewCompat.postInvalidateOnAnimation(host);
        }
    }

    public void stop() {
        if (running) {
            running = false;
            // Requests one more frame so the host redraws without the bar.
            ViewCompat.postInvalidateOnAnimation(host);
        }
    }

    public void draw(Canvas canvas) {
        if (!running || bounds.isEmpty()) {
            return;
        }
        long elapsed = (AnimationUtils.currentAnimationTimeMillis() - startTime) % CYCLE;
        // Each phase is 500 ms. Elapsed 1250 gives step 5000/2000 = 2 and spread (5000 %
        // 2000)/2000 = 0.5, so colors[3] covers the middle half over colors[2].
        int step = (int) (elapsed * colors.length / CYCLE);
        float spread = (elapsed * colors.length % CYCLE) / (float) CYCLE;
        paint.setColor(colors[step]);
        canvas.drawRect(bounds, paint);
        // The modulo wraps the last phase's spreading colour back to the first.
        paint.setColor(colors[(step + 1) % colors.length]);
        float half = bounds.width() / 2f * spread;
        canvas.drawRect(bounds.exactCenterX() - half, bounds.top, bounds.exactCenterX() + half, bounds.bottom, paint);
        // Requests the next frame for the bar's area only, which keeps the loop going until stop.
        ViewCompat.postInvalidateOnAnimation(host, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
