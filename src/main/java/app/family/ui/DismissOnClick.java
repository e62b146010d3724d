package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

/**
 * Dismiss-only button listener; the fragment argument is accepted but not kept.
 */
public class DismissOnClick extends BaseWarningDialog.DefaultDismissListener {
    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    public DismissOnClick(PlanFormFragment fragment, BaseWarningDialog dialog) {
        // DefaultDismissListener is an inner class, so its constructor needs the enclosing dialog
        // as qualifier.
        dialog.super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
