package app.family.ui;

import android.view.View;

import androidx.core.app.NavUtils;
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

        FragmentManager manager = parent.getActivity().getSupportFragmentManager();
        // Pops the back stack when manager.getBackStackEntryCount() is positive, otherwise hands
        // parent.getActivity() to NavUtils.navigateUpFromSameTask.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(parent.getActivity());
        }

    }

}
