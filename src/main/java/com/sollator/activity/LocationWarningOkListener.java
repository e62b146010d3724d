package com.sollator.activity;

import android.view.View;

import app.picker.BaseWarningDialog;

/**
 * Handles the location warning's OK button by dismissing the dialog it was built with; nothing
 * else runs, so the warning simply goes away.
 */
public class LocationWarningOkListener implements View.OnClickListener {
    public final ChildActivity activity;
    public final BaseWarningDialog dialog;

    public LocationWarningOkListener(ChildActivity activity, BaseWarningDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
