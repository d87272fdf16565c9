/*
 * Shows an alert dialog with a title, either a plain or an HTML message, and one OK button.
 * Callers store the content through setContent or setMessage before showing it. The overridden
 * onCreateDialog builds the dialog from those fields, and retaining the instance keeps them across
 * configuration changes.
 */
package com.elmevia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;

/**
 * Alert dialog with a string as the message. Supports Html texts.
 */
public class VersionDialogFragment extends android.support.v4.app.DialogFragment {
    private String title, message;
    private boolean html;

    public static VersionDialogFragment newInstance() {
        return new VersionDialogFragment();
    }

    public VersionDialogFragment() {
        // Retained because title, message and the html flag live only in fields and would
        // otherwise be lost on recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // While retained, the dismiss message of the dialog is cleared before the
        // view is torn down.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setContent(String title, String message, boolean html) {
        this.title = title;
        this.message = message;
        this.html = html;
    }

    /**
     * Always plain text, never HTML.
     */
    public void setMessage(String title, String message) {
        setContent(title, message, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle)
                .setTitle(title);

        if (html) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);

            //create the textview and setup the view
            TextView text = (TextView) v.findViewById(R.id.message);
            text.setMovementMethod(LinkMovementMethod.getInstance());
            // fromHtml parses the markup, and LinkMovementMethod makes links in it respond to
            // taps.
            text.setText(Html.fromHtml(message));

            builder.setView(v);
        } else {
            builder.setMessage(message);
        }

        // OK has no listener, so tapping it only closes the dialog.
        return builder.setPositiveButton("OK", null)
                .create();
    }
}
