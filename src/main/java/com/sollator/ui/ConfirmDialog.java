/*
 * Adds nothing to BaseWarningDialog; it only passes the activity and the message through.
 */
package com.sollator.ui;

import android.app.Activity;

import app.picker.BaseWarningDialog;

/**
 * A warning dialog that asks the user to confirm.
 */
public class ConfirmDialog extends BaseWarningDialog {

    public ConfirmDialog(Activity activity, String message) {
        super(activity, message);
    }
}
