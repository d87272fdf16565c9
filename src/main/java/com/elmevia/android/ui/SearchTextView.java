package com.elmevia.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevia.android.ui.widget.SearchTextView2;

/**
 * The search dialog's text field.
 */
public class SearchTextView extends SearchTextView2 {

	public SearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
