package com.elmevia.android.ui.home;

/**
 * One row of the home feed. The view type picks the holder that binds it.
 */
public interface HomeItem {

    int getViewType();

}
