/*
 * Warning-dialog button listener that finishes the activity hosting the given exit-prompt
 * fragment. The dialog is passed as the enclosing instance of the inherited inner listener class.
 */
package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

public class CloseActivityListener extends BaseWarningDialog.DefaultDismissListener {
    public final ExitPromptFragment fragment;

    public CloseActivityListener(ExitPromptFragment fragment, BaseWarningDialog dialog) {
        dialog.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
