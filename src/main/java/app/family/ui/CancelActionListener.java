/*
 * Handles a warning dialog's cancel button by closing the dialog and clearing the password stored
 * on the InviteDialog host.
 */
package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

public class CancelActionListener extends BaseWarningDialog.DefaultDismissListener {
    private final BaseWarningDialog dialog;
    public final InviteDialog host;

    public CancelActionListener(InviteDialog host, BaseWarningDialog dialog) {
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        host.password = null;
    }
}
