package com.elmevia.android.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.elmevia.android.util.AppUtils;

/**
 * Hides the keyboard when the suggestion list is touched; the list still handles the touch.
 */
class ResultsTouchListener implements View.OnTouchListener {

    final SearchFragment owner;

    ResultsTouchListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppUtils.hideKeyboard(owner.getActivity(), owner.searchBar);
        return false;
    }
}
