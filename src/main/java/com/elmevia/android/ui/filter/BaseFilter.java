/*
 * Base for a topic filter: it holds the parsed key, title and section and defines what each filter
 * must supply. A subclass builds the input view, reports whether it has a value, and turns that
 * value into clauses. It calls notifyChanged when the user edits, which reaches the FilterListener
 * if one is set. isActive, getClauses and getSummary are derived from the abstract methods.
 */
package com.elmevia.android.ui.filter;

import android.content.Context;
import android.view.View;

import com.elmevia.android.util.ChangeTracker;

import org.json.JSONObject;

/**
 * One filter of a topic, built from its JSON ("key", "title", "section"). Subclasses make the view
 * and the clauses sent with the results query.
 */
public abstract class BaseFilter {

    /**
     * Subclasses use the key as the field of their clauses.
     */
    protected String key;
    private final String title;
    private final int section;

    private FilterListener filterListener;
    private FilterChangedListener filterChangedListener;

    /**
     * Missing keys give an empty key and title and section 0.
     */
    public BaseFilter(JSONObject params) {
        key = params.optString("key");
        title = params.optString("title");
        section = params.optInt("section");
    }

    public abstract boolean hasValue();

    public abstract String getValue();

    public abstract View createView(Context context);

    public abstract FilterClause[] buildClauses();

    public abstract void reset();

    public int getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return hasValue();
    }

    public FilterClause[] getClauses() {
        // Builds new clauses on every call, from the value as it is at that moment.
        return buildClauses();
    }

    public String getSummary() {
        // For example, a title of "Price" and a value of "10" give "Price: 10".
        return title + ": " + getValue();
    }

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    public void setFilterChangedListener(FilterChangedListener listener) {
        filterChangedListener = listener;
    }

    protected void notifyChanged() {
        // Without a listener the change is dropped silently.
        if (filterListener != null) {
            filterListener.onFilterChanged();
        }
    }

    public interface FilterListener {
        void onFilterChanged();
    }

    public interface FilterChangedListener {
        void requestLocation(ChangeTracker.LocationCallback callback);
    }

    /**
     * One condition of the results query. TextFilter, for example, builds its key with "LIKE" and
     * a single value holding the trimmed text.
     */
    public static class FilterClause {
        public final String field;
        public final String operator;
        public final String[] values;

        public FilterClause(String field, String operator, String[] values) {
            this.field = field;
            this.operator = operator;
            this.values = values;
        }
    }
}
