/*
 * A TextView that sets a fixed body text size, dark gray color and 1.4x line spacing in every
 * constructor, and can show HTML as styled text with tappable links. setHtmlText colors only the
 * links with the ftb color, while applyLinkStyle gives all of the text that color.
 */
package com.elmevia.android.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
        applyTextStyle();
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextStyle();
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextStyle();
    }

    private void applyTextStyle() {
        // The TypedValue.COMPLEX_UNIT_PX unit makes the resource value count as raw pixels, so
        // setTextSize does not scale it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionInt(getContext(), R.dimen.text_size_body_1));
        setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_dark));
        setLineSpacing(0, 1.4f);
    }

    public void setHtmlText(String html) {
        // If the conversion or any setter throws, the exception is dropped and the earlier text
        // stays.
        try {
            setText(AppUtils.htmlToSpanned(html));
            // Link spans only respond to taps with LinkMovementMethod; without it they are drawn
            // but inert.
            setMovementMethod(LinkMovementMethod.getInstance());
            setLinkTextColor(ContextCompat.getColor(getContext(), R.color.ftb));
        } catch (Exception e) {
        }
    }

    public void applyLinkStyle() {
        setTextColor(ContextCompat.getColor(getContext(), R.color.ftb));
    }
}
