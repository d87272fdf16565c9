/*
 * Shows TextFilter suggestions in a dropdown and wraps quoted terms in double quotes.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.filter.TextFilter.Suggestion;

public class TermAdapter extends FilterListAdapter<Suggestion> {

	public TermAdapter(Context context, ResultProvider source) {
		super(context, source);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        TextView holder;
        if (convertView == null) {
                holder = (TextView)inflater.inflate(R.layout.simple_dropdown_item, parent, false);
        } else {
                holder = (TextView)convertView;
        }
        
        Suggestion s = items.get(position);
        
        // A quoted suggestion with the text red wine shows as "red wine", quotes included;
        // unquoted text is shown as it is.
        holder.setText((s.quoted ? "\"" : "") + s.text + (s.quoted ? "\"" : ""));
        return holder;
	}
	
	

}
