/*
 * Handles the button of a warning dialog. It closes the dialog, then leaves the host screen by
 * popping the fragment back stack or, when the stack is empty, navigating up to the parent
 * activity.
 */
package app.family.ui;

import android.view.View;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;

import app.picker.BaseWarningDialog;

public class BackNavigationListener extends BaseWarningDialog.DefaultDismissListener {
    private final BaseWarningDialog dialog;
    public final ParentScreen host;

    public BackNavigationListener(ParentScreen host, BaseWarningDialog dialog) {
        // DefaultDismissListener is an inner class of BaseWarningDialog, so its constructor must
        // be called on a dialog instance. This call binds the listener to the given dialog.
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before navigation, while the host activity is still in front.
        dialog.dismiss();
        FragmentManager fm = host.getActivity().getSupportFragmentManager();
        // Pops one entry when getBackStackEntryCount() is positive. Otherwise host's getActivity()
        // is passed to NavUtils.navigateUpFromSameTask.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(host.getActivity());
        }
    }
}
