/*
 * Stand-in for com.roughike.bottombar.OnMenuTabClickListener (roughike BottomBar 1.x), not the real library.
 * Receives the menu item id of the tab.
 */
package com.roughike.bottombar;

public interface OnMenuTabClickListener {
    void onMenuTabSelected(int menuItemId);

    void onMenuTabReSelected(int menuItemId);
}
