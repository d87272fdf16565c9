/*
 * Auto-complete field of the chips row that hands its two events to one callback. A tap on a
 * dropdown item is passed on as the CompareEntry of that row. A delete key press in the empty
 * field is passed on as a backspace. Without a callback, both events are ignored.
 */
package com.elmevia.android.ui.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.elmevia.android.model.CompareEntry;

/**
 * Text input after the chips. A picked suggestion and a backspace in the empty field are passed to
 * the callback.
 */
public class ChipsEditTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {

	private Callback callback;

	public ChipsEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (callback != null) {
			// The adapter behind the dropdown must hold CompareEntry items, or this cast throws.
			callback.onListingSelected((CompareEntry) parent.getItemAtPosition(position));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fires on each delete key-down while the field is empty, and the event still goes on to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0 && callback != null) {
			callback.onBackspace();
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface Callback {
		void onListingSelected(CompareEntry entry);

		void onBackspace();
	}
}
