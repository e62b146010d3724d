package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

public class DialogDismissListener extends BaseWarningDialog.DefaultDismissListener {
    public final ConfirmDialog confirmDialog;

    public DialogDismissListener(ConfirmDialog confirmDialog, BaseWarningDialog dialog) {
        // DefaultDismissListener is an inner class of BaseWarningDialog, so its constructor needs
        // the dialog as the enclosing instance.
        dialog.super();
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        // The default dismiss handling runs first, then the confirm listener if one is set.
        super.onClick(v);

        if (confirmDialog.listener != null) {
            confirmDialog.listener.onConfirm();
        }
    }

}
