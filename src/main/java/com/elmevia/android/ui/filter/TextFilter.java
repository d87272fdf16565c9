/*
 * A filter whose value is the trimmed text of a single-line field, sent as one clause on the
 * filter key. The clause uses "=" when the "exact" param is true and "LIKE" otherwise. createView
 * builds the field and must run before hasValue, getValue, buildClauses or reset, which all read
 * it. Typed text reaches the SearchWatcher. Text set through setTextSilently, as reset does, skips
 * it, so a caller resetting many filters can send one query afterwards.
 */
package com.elmevia.android.ui.filter;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.widget.LabelEditText;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.SuppressibleTextWatcher;

import org.json.JSONObject;

public class TextFilter extends BaseFilter {

    private LabelEditText editText;

    private final boolean exact;
    private String placeholder;
    private String fieldName;

    private SuppressibleTextWatcher watcher = new SearchWatcher(this);

    public TextFilter(JSONObject params) {
        super(params);

        exact = params.optBoolean("exact");

        placeholder = params.optString("placeholder_text");

        fieldName = params.optString("f_name");
    }

    @Override
    public boolean hasValue() {
        // Text made only of spaces counts as no value: "  " gives false.
        return editText.getText().toString().trim().length() > 0;
    }

    @Override
    public String getValue() {
        return editText.getText().toString().trim();
    }

    @Override
    public View createView(Context context) {
        editText = new LabelEditText(context, "", false, true);

        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setTextColor(context.getResources().getColor(R.color.text_gray_dark));
        editText.setHint(placeholder);
        editText.addTextChangedListener(watcher);
        editText.setPadding((int)AppUtils.dpToPx(context, 16), editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingBottom());
        editText.setHeight((int)AppUtils.dpToPx(context, 48));
        editText.setMaxLines(1);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // This later setInputType replaces the plain-text type set above, adding the
        // no-suggestions flag.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        return editText;
    }

    @Override
    public FilterClause[] buildClauses() {
        // The result always has exactly one clause, whose single value is the trimmed text. For
        // example, " ab " with exact false gives key LIKE ["ab"].
        return new FilterClause[] {
                new FilterClause(key, exact ? "=" : "LIKE", new String[]{editText.getText().toString().trim()})
        };
    }

    @Override
    public void reset() {
        setTextSilently("");
    }

    /**
     * The watcher is off only while setText runs, so user typing afterwards still reaches it.
     */
    public void setTextSilently(String text) {
        watcher.setEnabled(false);
        editText.setText(text);
        watcher.setEnabled(true);
    }

    /**
     * The term suggestion shown by TermAdapter.
     */
    public static class Suggestion {
        public String text;
        public boolean quoted;
    }

}
