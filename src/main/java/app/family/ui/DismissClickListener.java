/*
 * Closes the warning dialog on click, syncs the confirm dialog's device through SyncManager, then
 * tells the confirm dialog's listener, when one is set, that it was dismissed.
 */
package app.family.ui;

import android.view.View;

import app.device.SyncManager;
import app.picker.BaseWarningDialog;

/**
 * Listener for dismiss action in confirm dialog
 */
public class DismissClickListener extends BaseWarningDialog.DefaultDismissListener {
    private final ConfirmDialog confirmDialog;
    private final BaseWarningDialog warningDialog;

    public DismissClickListener(ConfirmDialog confirmDialog , BaseWarningDialog warningDialog ) {
       // This qualified super call makes warningDialog the enclosing instance of the inner
       // DefaultDismissListener superclass.
       warningDialog.super();
       this.confirmDialog=confirmDialog;
       this.warningDialog=warningDialog;
    }

    @Override
    public void onClick(View view) {
       warningDialog.dismiss();
        SyncManager.sync(confirmDialog.context, confirmDialog.device);
        if (confirmDialog.listener != null) {
            confirmDialog.listener.onDismissed();
        }

        }

}
