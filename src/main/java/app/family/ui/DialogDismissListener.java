package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

/**
 * A dialog button's listener. Built for a PermissionDialog, it dismisses the given dialog on
 * click and does not keep the PermissionDialog argument. Built for a ConfirmDialog, the default
 * dismiss handling runs first, then the confirm listener if one is set.
 */
public class DialogDismissListener extends BaseWarningDialog.DefaultDismissListener {
    // the dialog this listener belongs to
    private BaseWarningDialog dialog;
    public ConfirmDialog confirmDialog;

    public DialogDismissListener(PermissionDialog dialog, BaseWarningDialog dialog1) {
        // The inner superclass needs an enclosing BaseWarningDialog, which dialog1 supplies.
        dialog1.super();
        this.dialog = dialog1;
    }

    public DialogDismissListener(ConfirmDialog confirmDialog, BaseWarningDialog dialog) {
        // DefaultDismissListener is an inner class of BaseWarningDialog, so its constructor needs
        // the dialog as the enclosing instance.
        dialog.super();
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(final View v) {
        if (confirmDialog == null) {
            dialog.dismiss();
            return;
        }
        super.onClick(v);

        if (confirmDialog.listener != null) {
            confirmDialog.listener.onConfirm();
        }
    }
}
