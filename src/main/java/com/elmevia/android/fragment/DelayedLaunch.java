package com.elmevia.android.fragment;

import android.content.Intent;

/**
 * Starts the intent after the drawer has closed, if the fragment is still added.
 */
class DelayedLaunch implements Runnable {

    final DrawerFragment owner;
    final Intent intent;

    DelayedLaunch(DrawerFragment owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (owner.isAdded()) {
            owner.startActivity(intent);
        }
    }
}
