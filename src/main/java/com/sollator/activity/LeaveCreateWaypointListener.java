package com.sollator.activity;

import android.view.View;

import app.picker.BaseWarningDialog;

/**
 * Leaves the screen with unsaved changes once the user confirms.
 */
public class LeaveCreateWaypointListener extends BaseWarningDialog.DefaultDismissListener {
    public final SubAdminActivity activity;

    public LeaveCreateWaypointListener(SubAdminActivity activity, BaseWarningDialog dialog) {
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        activity.goBack();
    }
}
