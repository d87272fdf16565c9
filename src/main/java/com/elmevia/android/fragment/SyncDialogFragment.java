/*
 * A sync progress dialog that shows a spinner and can switch to a retry button. Both a cancel and
 * a retry tap notify the DismissListener, and the instance is retained so the dialog survives
 * activity recreation.
 */
package com.elmevia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.elmevia.android.alcohol.R;

public class SyncDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog; showRetry depends on them, so it may only run after the dialog is
     * created.
     */
    View loadingSpinner;
    View retryButton;

    public static SyncDialogFragment newInstance() {
        return new SyncDialogFragment();
    }

    public SyncDialogFragment() {
        // Retention lets the same instance and its listener outlive a configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart because the dialog window exists only after the dialog is created.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Taps outside do not close it; back still cancels it, which reaches the cancel listener
        // below.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener is optional, so both callbacks check it for null.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Only a retained, still existing dialog needs its dismiss message cleared.
        if (getDialog() != null && getRetainInstance()) {
            // Keeps the retained dialog from being dismissed along with its view
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with DialogStyle and the dialog_sync layout; the spinner and retry views come from
        // that layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sync, null);

        loadingSpinner = content.findViewById(R.id.loading_spinner);
        retryButton = content.findViewById(R.id.loading_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        builder.setView(content);
        return builder.create();
    }

    DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showRetry() {
        // Hides the spinner and shows the retry button, which notifies the listener when tapped.
        loadingSpinner.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
