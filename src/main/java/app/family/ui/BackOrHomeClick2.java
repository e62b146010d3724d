package app.family.ui;

import android.view.View;

import androidx.core.app.NavUtils;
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
     * Navigation after dismissal: pops the back stack when manager.getBackStackEntryCount() is
     * positive, otherwise hands parent.getActivity() to NavUtils.navigateUpFromSameTask.
     */
    @Override
    public void onClick(View v) {

        // Dismissed first in both branches.
        dialog.dismiss();

        FragmentManager manager = parent.getActivity().getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(parent.getActivity());
        }

    }

}
