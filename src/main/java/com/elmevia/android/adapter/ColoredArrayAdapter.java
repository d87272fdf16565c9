/*
 * Array adapter that colors a TextView row by its position before ArrayAdapter binds the text.
 * getView inflates or reuses the view and sets its color, then passes it to the superclass as the
 * convertView so the superclass fills that same view.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;

public class ColoredArrayAdapter<T> extends ArrayAdapter<T> {

	
	private final LayoutInflater inflater;
	private final int layoutResId;
	private final int normalColor;
	private final int darkColor;
	
	public ColoredArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = resource;
		
		// Colors are resolved once in the constructor; position 0 gets normalColor and every other
		// row gets darkColor.
		normalColor = context.getResources().getColor(R.color.text_gray);
		darkColor = context.getResources().getColor(R.color.text_gray_dark);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(layoutResId, parent, false);
		} else {
			view = convertView;
		}
		
		// the first entry is drawn lighter than the rest
		((TextView)view).setTextColor((position == 0) ? normalColor : darkColor);
		// Passing the prepared view as convertView makes ArrayAdapter reuse it, so the color set
		// above is kept.
		return super.getView(position, view, parent);
	}
	
	

}
