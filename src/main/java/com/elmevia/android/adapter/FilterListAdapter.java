/*
 * Base adapter for dropdown suggestions that keeps its own items list instead of ArrayAdapter's
 * storage. getItem, getCount and getView all read items. getFilter returns a ListFilter built
 * around this adapter, and the ResultProvider passed in is held in source.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter<T> extends ArrayAdapter<T> {
	
	
	public interface ResultProvider<T> {
		public List<T> search(String term);
	}
	
	protected ArrayList<T> items;
	protected final LayoutInflater inflater;
	/**
	 * Package-visible field that holds the provider given to the constructor.
	 */
	final ResultProvider<T> source;
	
	public FilterListAdapter(Context context, ResultProvider<T> source) {
		super(context, 0);
		this.source = source;
		items = new ArrayList<T>();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
    public Filter getFilter() {
        // A new filter object is created on every call.
        return new ListFilter(this);
	}
	
	
    @Override
    public T getItem(int position) {
    	return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
            return position;
    }
    
	/**
	 * Counts only items, so entries added through ArrayAdapter's own add methods are not counted.
	 */
	@Override
	public int getCount() {
		return items.size();
	}
	
	
	
	@Override
	public void clear() {
		// Empties both the superclass storage and items.
		super.clear();
		items.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView holder;
		if (convertView == null) {
			holder = (TextView)inflater.inflate(R.layout.simple_dropdown_item, parent, false);
		} else {
			holder = (TextView)convertView;
		}
		
		// Rows show the item's toString; subclasses override getView to show other text.
		holder.setText(items.get(position).toString());
		return holder;
	}
	

}
