/*
 * A search field with no background that draws its own underline and, while it lacks focus, a
 * search icon to the left of its text. setup runs from every constructor to load colors, the icon
 * and the paint. onLayout places the icon, and onDraw shifts the text past it. Gaining focus hides
 * the icon and switches the underline to the focus color. With a Callback set, releasing back
 * before the keyboard takes it goes to the callback.
 */
package com.elmevia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.widget.ProgressAutoCompleteTextView;
import com.elmevia.android.util.AppUtils;

public class SearchTextView extends ProgressAutoCompleteTextView {
 
	int focusColor, unfocusColor;

	Paint linePaint;
	private Drawable searchIcon;
	boolean showIcon;
	private int underlineOffset;
	private int strokeWidth;
	private Callback callback;
	
	public SearchTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}
 	
	public SearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public SearchTextView(Context context) {
		super(context);
		setup(context);
	}
	
	private void setup(final Context context) {
		focusColor = context.getResources().getColor(R.color.ftb);
		unfocusColor = context.getResources().getColor(R.color.ftb_gray);
		
		searchIcon = getResources().getDrawable(R.drawable.ic_search_gray);
		showIcon = true;
		
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					linePaint.setColor(focusColor);
					showIcon = false;
				} else {
					linePaint.setColor(unfocusColor);
					showIcon = true;
				}
			}
		});
		
		AppUtils.setBackground(this, null);
		underlineOffset = (int)AppUtils.dpToPx(context, 5);
		strokeWidth = (int) AppUtils.dpToPx(getContext(), 1);
		
		// Side padding is dropped, and the bottom padding grows by the 5dp underline offset, so
		// the line drawn at getHeight() - underlineOffset falls in that added strip, below the
		// text.
		setPadding(0, getPaddingTop(), 0, getPaddingBottom() + underlineOffset);
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setColor(unfocusColor);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// The icon's top sits at three quarters of the top padding, so with 16px of top padding it
		// starts at 12px, at the left padding and at its intrinsic size.
		searchIcon.setBounds(getPaddingLeft(), (getPaddingTop()*3/4), getPaddingLeft() + searchIcon.getIntrinsicWidth(), (getPaddingTop()*3/4) + searchIcon.getIntrinsicHeight());
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (showIcon) {
			canvas.save();
			// While the icon shows, the text is drawn one icon width to the right. Restoring
			// afterwards keeps that shift off the icon and the underline.
			canvas.translate(searchIcon.getIntrinsicWidth(), 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		
		// The canvas arrives offset by the horizontal scroll, so adding getScrollX() back keeps
		// the icon and underline fixed while long text scrolls.
		canvas.translate(getScrollX(), 0);
		
		if (showIcon) {
			searchIcon.draw(canvas);
		}
		
		canvas.drawLine(getPaddingLeft(), getHeight() - underlineOffset, getWidth() - getPaddingRight(), getHeight() - underlineOffset, linePaint);
	
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// With a callback, back closes the search rather than only the keyboard.
		if (callback != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			callback.onBackPressed();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * Set through setCallback; onKeyPreIme calls onBackPressed only on the release of the back
	 * key.
	 */
	public interface Callback {
		void onBackPressed();
	}
}
