package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

/**
 * Dismisses the given dialog on click and does not keep the PermissionDialog argument.
 */
public class DialogDismissListener extends BaseWarningDialog.DefaultDismissListener {
    // the dialog this listener belongs to
    private BaseWarningDialog dialog;

    public DialogDismissListener(PermissionDialog dialog, BaseWarningDialog dialog1) {
        // The inner superclass needs an enclosing BaseWarningDialog, which dialog1 supplies.
        dialog1.super();
        this.dialog = dialog1;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
