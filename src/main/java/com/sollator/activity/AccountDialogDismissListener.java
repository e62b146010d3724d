/*
 * Forwards every dismissal to SubAdminActivity.onDialogDismissed, casting the dialog to
 * DialogListener; a dialog that doesn't implement DialogListener throws ClassCastException.
 */
package com.sollator.activity;

import android.content.DialogInterface;

import com.sollator.ui.DialogListener;

/**
 * Tells the screen that the account confirmation closed.
 */
public class AccountDialogDismissListener implements DialogInterface.OnDismissListener {
    public final SubAdminActivity activity;

    public AccountDialogDismissListener(SubAdminActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.onDialogDismissed((DialogListener) dialog);
    }
}
