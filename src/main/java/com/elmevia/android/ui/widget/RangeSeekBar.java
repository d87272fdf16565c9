package com.elmevia.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import java.math.BigDecimal;

/**
 * Generic range slider. The selection is kept as two positions in [0,1], normalizedMin and
 * normalizedMax, and is turned into T only when read. setValues must run before the view is
 * measured, drawn or touched, because sizes, colours and the number type are only set there.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    public static final int DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5);

    private T absoluteMinValue; //absolute minimum value of slider
    private T absoluteMaxValue; //absolute maximum value of slider
    private NumberType type; //data type in which numbers are represented

    /**
     * Bounds are cached as doubles so that every conversion works in double space, whatever T is.
     */
    private double absoluteMinDouble;
    private double absoluteMaxDouble;

    private int activeColor;     //color of the selection while a narrower range is selected
    private int inactiveColor;   //color of the rest of the bar
    private int normalColor;	 //color of the selection while the full range is selected
    private int currentColor; 	 //current color based on the state of ths slider

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float pressedThumbRadius;  //radius of the thumb when pressed
    private float thumbRadius;        //radius of the thumb when unpressed
    private float thumbSize;           //thumb size
    private float barHeight;		    //bar height
    private float padding;


    /**
     * These hold 0 <= normalizedMin <= normalizedMax <= 1. The normalized setters keep this rule.
     */
    private double normalizedMin = 0d;  //minimum value is in the scale [0,1]
    private double normalizedMax = 1d;  //maximum value is in the scale [0,1]

    private Thumb pressedThumb = null;  //changes based on where the user is touching
    private boolean notifyWhileDragging = false;

    // Gesture detection
    private float downX;
    private int activePointerId = INVALID_POINTER_ID;
    private int touchSlop;

    private boolean isDragging;

    private OnRangeSeekBarChangeListener<T> listener;

    private static final int INVALID_POINTER_ID = 255;

    // Mask and shift of the pointer index within a MotionEvent action.
    private static final int ACTION_POINTER_INDEX_MASK  = 0x0000ff00,
            ACTION_POINTER_INDEX_SHIFT = 8;

    private enum Thumb {MIN, MAX}

    /**
     * Interface definition for a callback to be invoked when a tick mark is set or dragged.
     *
     * @param <T>   The Number type of the RangeSeekBar. Either Integer, Long, Double, Float, Short, Byte or BigDecimal.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * Notification that the selected range has changed.
         *
         * @param bar        The RangeSeekBar whose progress has changed
         * @param minValue   The current min value of the RangeSeekBar.
         * @param maxValue   The current max value of the RangeSeekBar.
         * @param isTouching	False while a thumb is still being dragged, true otherwise
         */
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean isTouching);
    }

    public RangeSeekBar(Context context) {
        super(context);
    }


    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The number type comes from min alone, so selected values are returned in min's class.
     * fromNumber throws IllegalArgumentException for other classes. The normalized positions are
     * not reset, so the thumbs keep their relative places when the bounds change.
     */
    public void setValues(T min, T max, Context c) {
        this.absoluteMinValue = min;
        this.absoluteMaxValue = max;

        absoluteMinDouble = absoluteMinValue.doubleValue();
        absoluteMaxDouble = absoluteMaxValue.doubleValue();
        type = NumberType.fromNumber(min);

        activeColor   = c.getResources().getColor(R.color.ftb);
        inactiveColor = c.getResources().getColor(R.color.light_gray);
        normalColor = c.getResources().getColor(R.color.ftb_gray);
        currentColor  = normalColor;

        thumbSize        = AppUtils.dpToPx(c,16);
        thumbRadius  	  	  = AppUtils.dpToPx(c,7);
        pressedThumbRadius    = AppUtils.dpToPx(c,10);
        barHeight 	 	  = AppUtils.dpToPx(c,3);
        padding = AppUtils.dpToPx(c, 16);

        setFocusable(true);
        setFocusableInTouchMode(true);
        initTouchSlop();
    }

    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb? Default is false.
     *
     * @param flag
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range that has been set with setValues.
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range that has been set with setValues.
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     * @return The currently selected min value.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMinValue(T value) {
        //in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            // With equal bounds, the min thumb is pinned to the left end.
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
        // The range counts as narrowed only if the converted values differ from the bounds, so
        // truncation in toNumber can affect the colour. For example, with Integer bounds a min of
        // 10.4 still reads as 10.
        boolean selected = !getSelectedMinValue().equals(absoluteMinValue) || !getSelectedMaxValue().equals(absoluteMaxValue);
        setActive(selected);
        // Values set from code are reported with isTouching true.
        if (listener!=null)
            listener.onRangeSeekBarValuesChanged(RangeSeekBar.this, getSelectedMinValue(), getSelectedMaxValue(), true);
    }

    /**
     * Returns the currently selected max value.
     * @return The currently selected max value.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMaxValue(T value) {
        //in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (absoluteMaxDouble - absoluteMinDouble)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
        boolean selected = !getSelectedMinValue().equals(absoluteMinValue) || !getSelectedMaxValue().equals(absoluteMaxValue);
        setActive(selected);
        if (listener!=null)
            listener.onRangeSeekBarValuesChanged(RangeSeekBar.this, getSelectedMinValue(), getSelectedMaxValue(), true);
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     * @param listener The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false lets a disabled bar's touches go to the parent.
        if (!isEnabled())
            return false;

        // The mask strips the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger they belong to.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = event.getPointerCount() - 1;

                activePointerId = event.getPointerId(pointerIndex);

                // Remember where the motion event started
                downX = event.getX(event.findPointerIndex(activePointerId));

                // A touch away from both thumbs is left to ImageView. pressedThumb stays null, so
                // the later MOVE events are ignored.
                pressedThumb = getPressedThumb(downX);

                //Only handle thumb presses.
                if (null == pressedThumb)
                    return super.onTouchEvent(event);

                setPressed(true);
                // The bar shows the active colour while pressed. ACTION_UP recomputes it from the
                // values.
                setActive(true);
                invalidate();
                onStartTrackingTouch();
                trackTouchEvent(event);
                // This stops a scrolling parent from taking over the gesture once a thumb is held.
                attemptClaimDrag();
                break;
            }
            // The newest finger takes over. downX is reset so the touch slop is measured from
            // where that finger landed.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getPointerCount() - 1;
                downX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (null != pressedThumb) {
                    if (isDragging) {
                        trackTouchEvent(event);
                    } else {
                        // Scroll to follow the motion event
                        final int activePointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(activePointerIndex);

                        // The thumb stays put until the finger has moved more than touchSlop. This
                        // keeps small jitter from moving it.
                        if (Math.abs(x - downX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }

                    // This runs on every move while a thumb is held, even before the slop is
                    // crossed, and reports isTouching false.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), false);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                // Clearing this makes the next draw use the unpressed radius.
                pressedThumb = null;
                setActive(!getSelectedMinValue().equals(absoluteMinValue) || !getSelectedMaxValue().equals(absoluteMaxValue));
                invalidate();
                if (listener!=null)
                    listener.onRangeSeekBarValuesChanged(RangeSeekBar.this, getSelectedMinValue(), getSelectedMaxValue(), true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the position reached so far, and the listener is not
                // called.
                if (isDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private void setActive(boolean active) {
        currentColor = active ? activeColor : normalColor;
    }

    private final void handlePointerUp(MotionEvent ev) {
        // For example, action 0x0106 gives pointer index 1.
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            downX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private final void trackTouchEvent(MotionEvent event) {
        // screenToNormalized clamps to [0,1], and the setters clamp against the other thumb. A MIN
        // thumb dragged past MAX therefore stops at MAX.
        final int pointerIndex = event.findPointerIndex(activePointerId);
        final float x = event.getX(pointerIndex);

        if (Thumb.MIN.equals(pressedThumb)) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    void onStartTrackingTouch() {
        isDragging = true;
    }

    void onStopTrackingTouch() {
        isDragging = false;
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Ensures correct size of the widget.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is 200px when the parent gives no constraint.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // The height is twice the thumb size, capped by the parent's limit. For example, 16dp at
        // density 2 gives 32px, so the bar is 64px high.
        int height = (int)thumbSize * 2;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The full bar is drawn in the inactive colour, centred vertically and inset by padding on
        // both sides. The selected span is then drawn over it in currentColor.
        RectF rect = new RectF(padding, getHeight()*.5f - barHeight*.5f, getWidth() - padding, getHeight()*.5f + barHeight*.5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inactiveColor);
        paint.setAntiAlias(true);
        canvas.drawRect(rect, paint);
        rect.left = normalizedToScreen(normalizedMin);
        rect.right = normalizedToScreen(normalizedMax);
        paint.setColor(currentColor);
        canvas.drawRect(rect, paint);
        // The thumbs reuse the paint, so they take currentColor. They are drawn last so they sit
        // on top of the bar.
        drawThumb(normalizedToScreen(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(normalizedToScreen(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the normalized positions are saved. The bounds and the listener are not, so the
        // owner must set them again after recreation.
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // The keys here must match those written in onSaveInstanceState.
        Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        canvas.drawCircle(screenCoord, getHeight() / 2, pressed  ? pressedThumbRadius : thumbRadius, paint);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getPressedThumb(float touchX) {
        boolean minThumbPressed = isInThumbRange(touchX, normalizedMin);
        boolean maxThumbPressed = isInThumbRange(touchX, normalizedMax);
        // When the hit areas overlap, a touch on the right half picks MIN and one on the left half
        // picks MAX. Thumbs stacked at the right end can then be pulled left, and thumbs at the
        // left end pulled right.
        if (minThumbPressed && maxThumbPressed)
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        else if (minThumbPressed)
            return Thumb.MIN;
        else if (maxThumbPressed)
            return Thumb.MAX;
        return null;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     * @param touchX The x-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // The hit area reaches thumbSize on each side of the centre, which is wider than the drawn
        // radius.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbSize;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1.
     * The View will get invalidated when calling this method.
     * @param normalizedValue The new normalized min value to set.
     */
    public void setNormalizedMinValue(double normalizedValue) {
        // The min position can never pass the max position.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(normalizedValue, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1.
     * The View will get invalidated when calling this method.
     * @param normalizedValue The new normalized max value to set.
     */
    public void setNormalizedMaxValue(double normalizedValue) {
        // The max position can never fall below the min position.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(normalizedValue, normalizedMin)));
        invalidate();
    }

    /** Converts a normalized value to a Number object in the value space between absolute minimum and maximum.*/
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // For example, with bounds 10..50, the position 0.25 gives 20.0. Integer types truncate,
        // so 20.9 becomes 20.
        return (T) type.toNumber(absoluteMinDouble + normalized * (absoluteMaxDouble - absoluteMinDouble));
    }

    /** Converts the given Number value to a normalized double.*/
    private double valueToNormalized(T value) {
        if (0 == absoluteMaxDouble - absoluteMinDouble) {
            return 0d; // prevent division by zero, simply return 0.
        }
        return (value.doubleValue() - absoluteMinDouble) / (absoluteMaxDouble - absoluteMinDouble);
    }

    /** Converts a normalized value into screen space.*/
    private float normalizedToScreen(double normalizedCoord) {
        // For example, with a width of 300px and padding of 32px, 0.5 maps to 32 + 0.5 * 236 =
        // 150.
        return (float) (padding + normalizedCoord * (getWidth() - (2*padding)));
    }

    /** Converts screen space x-coordinates into normalized values.*/
    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // When the view is no wider than its two paddings, every touch maps to 0.
        if (width<=(2*padding)) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (screenCoord - padding) / (width-(2*padding));
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Converts between the supported numeric types and doubles.
     */
    static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            // A null value throws NullPointerException at getClass before this message is built.
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    // The narrowing casts truncate toward zero. Short and Byte also wrap outside
                    // their range; for example, (byte) 200.0 is -56.
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long
                    // decimal expansion.
                    return new BigDecimal(value);
            }
            // This is reached only by a constant that has no case above.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

}
