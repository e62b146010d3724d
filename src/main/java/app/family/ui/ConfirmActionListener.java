package app.family.ui;

import android.view.View;

import app.location.BackgroundTask;
import app.picker.BaseWarningDialog;
import ui.sync.SyncLoginTask;

public class ConfirmActionListener extends BaseWarningDialog.DefaultDismissListener {
    private final BaseWarningDialog dialog;
    public final InviteDialog host;

    public ConfirmActionListener(InviteDialog host, BaseWarningDialog dialog) {
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then runs a SyncLoginTask with host.getContext(), host's password and
        // host itself on a new BackgroundTask.
        dialog.dismiss();
        BackgroundTask task = new BackgroundTask();
        SyncLoginTask syncLoginTask = new SyncLoginTask(host.getContext(), host.password, host);
        task.execute(syncLoginTask);
    }
}
