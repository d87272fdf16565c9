/*
 * Base class for the JSON-driven detail views. Each subclass is a ViewGroup that measures and lays
 * out its own children. The static factories turn a component object into the matching subclass by
 * its "style" string, and createComponents maps a JSON array through createComponent, so
 * containers can nest components recursively. Every instance shares a divider paint and a keyline
 * spacing, both read from resources in init.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseComponent extends ViewGroup {

	protected Paint dividerPaint;
	protected float strokeWidth;
	protected int keyline;

	public BaseComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseComponent(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs inside the super constructor call, so these fields are ready before a subclass
	 * constructor body starts; NarrativeComponent reads keyline while measuring.
	 */
	private void init() {
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setColor(getResources().getColor(R.color.divider));
		strokeWidth = 1f;
		dividerPaint.setStrokeWidth(strokeWidth);
		keyline = AppUtils.getDimensionInt(getContext(), R.dimen.keyline);
	}

	public static BaseComponent createComponent(Context context, JSONObject components) throws JSONException {
		return createComponent(context, components, true);
	}

	public static BaseComponent createComponent(Context context, JSONObject components, boolean showTitle) throws JSONException {
		if(components != null) {
			BaseComponent view = null;
			// optString gives an empty string for a missing key, which matches no branch, so an
			// unknown or missing style returns null instead of throwing.
			String style = components.optString("style");
			if(style.equals("Header")) {
				view = new HeaderComponent(context, components);
			} else if(style.equals("Overview")) {
				view = new GridComponentView(context, components, showTitle);
			} else if(style.equals("FullTriSplitRow") || style.equals("TriSplitRow")) {
				view = new FullRowComponent(context, components);
			} else if(style.equals("FullRow")) {
				// This changes the caller's JSON object: the plain children list moves under
				// children_top, so FullRowComponent stacks those children as full-width rows.
				components.put("children_top", components.optJSONArray("children"));
				components.remove("children");
				view = new FullRowComponent(context, components);
			} else if(style.equals("CompareRow")) {
				view = new CompareRowComponent(context, components);
			} else if(style.equals("Narrative")) {
				view = new NarrativeComponent(context, components.optString("html"));
			} else if(style.equals("Field") || style.equals("Html")) {
				view = new FieldComponentView(context, components, showTitle);
			} else if(style.equals("SRPWidget") || style.equals("SlideshowWidget") || style.equals("VersusWidget")) {
				view = new ListingTableView(context, components);
			} else if(style.equals("TabArea")) {
				view = new TabbedComponentView(context, components);
			} else if(style.equals("Softjoin")) {
				view = new SoftjoinComponent(context, components);
			} else if(style.equals("Images")) {
				view = new ImageGalleryComponent(context, components);
			} else if(style.equals("MapComponent")) {
				view = new MapComponent(context, components);
			} else if(style.equals("Table")) {
				view = new TableComponentView(context, components);
			}

			return view;
		}

		return null;
	}

	public static BaseComponent[] createComponents(Context context, JSONArray children) throws JSONException {
		if(children != null) {
			ArrayList<BaseComponent> result = new ArrayList<BaseComponent>(children.length());
			for(int i=0; i<children.length(); i++) {
				// optJSONObject yields null for a non-object entry, which createComponent returns
				// as null and the check below skips; this path always shows titles.
				BaseComponent comp = createComponent(context, children.optJSONObject(i));
				if(comp != null) {
					result.add(comp);
				}
			}
			BaseComponent[] componentArray = new BaseComponent[result.size()];
			result.toArray(componentArray);
			return componentArray;
		}
		return new BaseComponent[0];
	}

}
