/*
 * Launches the platform speech recognizer in free-form mode from the search fragment, so the
 * recognizer's answer comes back to that fragment.
 */
package com.elmevia.android.fragment;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

/**
 * Starts speech recognition; SearchFragment.onActivityResult takes the answer under code 3.
 */
class VoiceClickListener implements View.OnClickListener {

    final SearchFragment owner;

    VoiceClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The request code must match the code the fragment checks when it handles the result;
        // changing it here needs the same change there.
        owner.startActivityForResult(intent, 3);
    }
}
