/*
 * Handles the confirm button of the wipe warning. It closes the dialog, logs the action through
 * Analytics, and runs the host's WipeTask for the host's child on a new BackgroundTask.
 */
package app.family.ui;

import android.view.View;

import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;

import app.analytics.Analytics;

public class ConfirmWipeListener extends BaseWarningDialog.DefaultDismissListener {
    private final BaseWarningDialog dialog;
    public final WipeChildDialog host;

    public ConfirmWipeListener(WipeChildDialog host, BaseWarningDialog dialog) {
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Analytics.i("Wiping Child");
        // WipeTask is an inner class of WipeChildDialog, so it is created on host and can reach
        // the host's state.
        new BackgroundTask().execute(host.new WipeTask(true, host.child));
    }
}
