/*
 * Keeps the dialog's default dismiss behaviour unchanged; the qualified dialog.super() call binds
 * this inner-class listener to that dialog, and the activity is only stored.
 */
package com.sollator.activity;

import app.picker.BaseWarningDialog;

/**
 * Closes the location warning.
 */
public class LocationWarningDismissListener extends BaseWarningDialog.DefaultDismissListener {
    public final SubAdminActivity activity;

    public LocationWarningDismissListener(SubAdminActivity activity, BaseWarningDialog dialog) {
        dialog.super();
        this.activity = activity;
    }
}
