package com.elmevia.android.ui.filter;

/**
 * Holds the term suggestion shown by TermAdapter.
 */
public class TextFilter {

    public static class Suggestion {
        public String text;
        public boolean quoted;
    }
}
