package app.family.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.picker.BaseWarningDialog;

public class BackNavigationListener extends BaseWarningDialog.DefaultDismissListener {
    private final BaseWarningDialog dialog;
    public final ParentScreen host;

    public BackNavigationListener(ParentScreen host, BaseWarningDialog dialog) {
        // DefaultDismissListener is an inner class of BaseWarningDialog, so it needs dialog as its
        // enclosing instance.
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        FragmentManager fm = host.C().v0();
        // Pops one entry when L() is positive. Otherwise host's C() is passed to b0.h_2.d.
        if (fm.L() > 0) {
            fm.Z();
        } else {
            b0.h_2.d(host.C());
        }
    }
}
