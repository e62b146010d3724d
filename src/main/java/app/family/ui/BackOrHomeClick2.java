package app.family.ui;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.picker.BaseWarningDialog;

public class BackOrHomeClick2 extends
        BaseWarningDialog.DefaultDismissListener {

    public final ParentScreen parent;

    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    public BackOrHomeClick2(ParentScreen parent, BaseWarningDialog dialog) {
        dialog.super();
        this.parent = parent;
        this.dialog = dialog;
    }

    /**
     * Navigation after dismissal: pops the back stack when manager.L() is positive, otherwise
     * hands parent.C() to b0.h_2.d.
     */
    @Override
    public void onClick(View v) {

        // Dismissed first in both branches.
        dialog.dismiss();

        FragmentManager manager = parent.C().v0();
        if (manager.L() > 0) {
            manager.Z();
        } else {
            b0.h_2.d(parent.C());
        }

    }

}
