package com.elmevia.android.ui.component;

import android.content.Context;
import android.text.TextUtils;

import com.elmevia.android.ui.widget.HtmlTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header component followed by links to related pages: "items" of {"title", "url"}. App links
 * (app://dd/...) open in the app.
 */
public class SoftjoinComponent extends HeaderComponent {

	public SoftjoinComponent(Context context, JSONObject compData) throws JSONException {
		super(context, compData);

		JSONArray items = compData.optJSONArray("items");
		for(int i=0; items != null && i<items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			HtmlTextView link = new HtmlTextView(context);
			link.setHtmlText("<a href=\"" + item.optString("url") + "\">" + TextUtils.htmlEncode(item.optString("title")) + "</a>");
			link.setPadding(keyline, keyline / 2, keyline, keyline / 2);
			addView(link);
		}
	}
}
