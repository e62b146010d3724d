package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

/**
 * Dismiss-only button listener; the fragment argument is accepted but not kept.
 */
public class DismissOnClick3 extends BaseWarningDialog.DefaultDismissListener {
    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    public DismissOnClick3(PlanFormFragment fragment, BaseWarningDialog dialog) {
        // The qualified super call supplies the enclosing dialog that the inner superclass needs.
        dialog.super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
