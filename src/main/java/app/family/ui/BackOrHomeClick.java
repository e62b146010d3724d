package app.family.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.picker.BaseWarningDialog;

public class BackOrHomeClick extends
        BaseWarningDialog.DefaultDismissListener {

    public final ParentScreen parent;

    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    public BackOrHomeClick(ParentScreen parent, BaseWarningDialog dialog) {
        dialog.super();
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // Dismissed before navigating in both branches.
        dialog.dismiss();

        FragmentManager manager = parent.C().v0();
        // Pops the back stack when manager.L() is positive, otherwise hands parent.C() to
        // b0.h_2.d.
        if (manager.L() > 0) {
            manager.Z();
        } else {
            b0.h_2.d(parent.C());
        }

    }

}
