/*
 * Draws an EditText whose hint appears as a small bold label above the text, with an optional
 * search icon at the left and an underline instead of a background. init measures the label font,
 * reserves top padding for it and builds the paints. A floating label is opaque from the start;
 * otherwise it starts transparent, and LabelFadeAnimation fades it in while sliding it up. init
 * also attaches a text watcher, built from a handler, a runnable and that animation, and a focus
 * listener. Both constructors set hint, floating and iconEnabled before calling init, which reads
 * them. onDraw shifts the text right when the icon shows, then draws the label, icon and line
 * fixed against horizontal scrolling.
 */
package com.elmevia.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.EditText;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.Interpolators;

/**
 * An {@link EditText} capable of displaying a label when in use. It also provides
 * a search icon.
 *
 */
public class LabelEditText extends EditText
{

    private static final Interpolator interpolator = Interpolators.createInterpolator();

    /**
     * Full font height (bottom minus top) of the label paint, used as the minimum top padding and
     * as twice the animation's slide distance.
     */
    private int labelHeight;
    /**
     * Extra downward shift of the label baseline; the animation moves it from labelHeight / 2 down
     * to 0.
     */
    private int labelOffset = 0;
    private Drawable searchIcon;

    Paint textPaint;
    Paint linePaint;
    
    private String hint;
    boolean labelVisible = false;
    boolean iconVisible;
    boolean iconEnabled;
    boolean floating;
    
    int accentColor;
    int textColor;
    int lineColor;
    private int bottomSpacing;
    private int lineWidth;

    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText, 0, 0);
        // Floating depends only on whether floatingLabel is set, not on its value.
        floating = array.getString(R.styleable.LabelEditText_floatingLabel) != null;
        hint = array.getString(R.styleable.LabelEditText_android_hint);
        iconEnabled = array.getBoolean(R.styleable.LabelEditText_showSearchIcon, false);
        array.recycle();
        init(context);
    }

    public LabelEditText(Context context, String hint, boolean floating, boolean icon) {
        super(context);
        this.hint = hint;
        this.floating = floating;
        iconEnabled = icon;
        init(context);
    }


    public void init(Context context)
    {
        // A null hint becomes empty so drawText in onDraw always gets a string.
        if (hint == null) {
            hint = "";
        }

        textPaint = new Paint();
        accentColor = context.getResources().getColor(R.color.ftb);
        textColor = context.getResources().getColor(R.color.text_gray);
        lineColor = context.getResources().getColor(R.color.ftb_gray);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        int textSize = (int) AppUtils.dpToPx(context, 12f);
        textPaint.setTextSize(textSize);
        // The label stays invisible until the animation raises the alpha, unless floating makes it
        // opaque just below.
        textPaint.setAlpha(0);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        labelHeight = (int) (fm.bottom - fm.top);

        if(floating) {
            labelVisible = true;
            textPaint.setAlpha(255);
        }
        
        // Top padding is raised to at least labelHeight so the label fits above the text.
        setPadding(getPaddingLeft(), 
                Math.max(getPaddingTop(), labelHeight), 
                getPaddingRight(), getPaddingBottom());
        searchIcon = getResources().getDrawable(R.drawable.ic_search_gray);
        // The icon top sits at three quarters of the top padding, so a top padding of 32 px puts
        // it at 24 px.
        searchIcon.setBounds(getPaddingLeft(),
                getPaddingTop()*3/4,
                getPaddingLeft() + searchIcon.getIntrinsicWidth(),
                (getPaddingTop()*3/4) + searchIcon.getIntrinsicHeight());
        // onDraw checks iconVisible, which starts equal to the configured iconEnabled.
        iconVisible = iconEnabled;

        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the UI thread.
        final Handler handler = new Handler();
        final LabelUpdateRunnable runnable = new LabelUpdateRunnable(this);
        
        final LabelFadeAnimation labelAnimation = new LabelFadeAnimation();
        labelAnimation.setDuration(500);
        labelAnimation.setInterpolator(interpolator);
        addTextChangedListener(new LabelTextWatcher(this, handler, runnable, labelAnimation));
        
        setOnFocusChangeListener(new LabelFocusChangeListener(this));

        // With no background, the line drawn in onDraw is the only underline.
        AppUtils.setBackground(this, null);
        
        bottomSpacing = (int) AppUtils.dpToPx(context, 5);
        lineWidth = (int) AppUtils.dpToPx(getContext(), 1);
        // Left and right padding are zeroed, and bottomSpacing is added at the bottom so the text
        // clears the line.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom() + bottomSpacing);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (iconVisible)
        {
            // The text is drawn shifted right by the icon width; save and restore keep that shift
            // from affecting the label, icon and line.
            canvas.save();
            canvas.translate(searchIcon.getIntrinsicWidth(), 0);
            super.onDraw(canvas);
            canvas.restore();
        }
        else
        {
            super.onDraw(canvas);
        }
        // The canvas arrives already offset by the scroll, so translating by scrollX keeps the
        // label, icon and line still while the text scrolls.
        canvas.translate(getScrollX(), 0);

        // Baseline example: top padding 20, offset 0 and descent 3 give a baseline 17 px below the
        // visible top.
        canvas.drawText(hint, getPaddingLeft(), getScrollY() + getPaddingTop() + labelOffset
                - textPaint.descent(), textPaint);
        if (iconVisible) {
            searchIcon.draw(canvas);
        }
        
        // draw line
        canvas.drawLine(getPaddingLeft(), getHeight() - bottomSpacing, getWidth() - getPaddingRight(), getHeight() - bottomSpacing, linePaint);
    }

    /**
     * Inner class, so each frame can write the outer labelOffset and textPaint directly.
     */
    class LabelFadeAnimation extends Animation
    {

        private LabelFadeAnimation() {}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // With labelHeight 20, t = 0 gives offset 10 and alpha 0, t = 0.5 gives offset 5 and
            // alpha 128, and t = 1 gives offset 0 and alpha 255.
            labelOffset = (int) ((labelHeight / 2) * (1 - interpolatedTime));
            textPaint.setAlpha((int) Math.ceil(255 * interpolatedTime));
            // Each frame forces a redraw so the new offset and alpha appear.
            LabelEditText.this.invalidate();
        }

    }

}
