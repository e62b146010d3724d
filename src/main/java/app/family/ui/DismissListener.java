/*
 * Warning-dialog button listener whose click just dismisses the dialog through the inherited
 * dismiss method.
 */
package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

public class DismissListener extends BaseWarningDialog.DefaultDismissListener {

    public DismissListener(PermissionDialog owner, BaseWarningDialog dialog) {
        dialog.super();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
