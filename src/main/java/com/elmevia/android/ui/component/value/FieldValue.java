package com.elmevia.android.ui.component.value;

import android.content.Context;
import android.view.View;

import com.elmevia.android.ui.widget.HtmlTextView;
import com.elmevia.android.util.AppUtils;

import org.json.JSONObject;

/**
 * Single value of a Field component: its "value" html, and a "link" that makes it clickable.
 */
public class FieldValue {

    private final String value;
    private final String link;

    private FieldValue(String value, String link) {
        this.value = value;
        this.link = link;
    }

    public static FieldValue from(JSONObject field) {
        return new FieldValue(field.optString("value"), field.optString("link"));
    }

    public boolean isClickable() {
        return link.length() > 0;
    }

    public String getLink() {
        return link;
    }

    /**
     * A clickable value is shown in the link color without its own link handling, so taps reach
     * the component's click listener.
     */
    public View createView(Context context) {
        HtmlTextView view = new HtmlTextView(context);
        if (isClickable()) {
            view.setText(AppUtils.htmlToSpanned(value));
            view.applyLinkStyle();
        } else {
            view.setHtmlText(value);
        }
        return view;
    }
}
