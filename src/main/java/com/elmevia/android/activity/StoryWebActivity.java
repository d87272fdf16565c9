package com.elmevia.android.activity;

/**
 * WebActivity for stories opened from the story cards.
 */
public class StoryWebActivity extends WebActivity {
}
