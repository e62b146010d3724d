package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

public class FinishActivityListener extends BaseWarningDialog.DefaultDismissListener {
    public final SetupUserFragment setupUserFragment;

    public FinishActivityListener(SetupUserFragment setupUserFragment, BaseWarningDialog dialog) {
        // The qualified super call supplies the enclosing BaseWarningDialog that the inner base
        // class requires.
        dialog.super();
        this.setupUserFragment = setupUserFragment;
    }

    @Override
    public void onClick(View v) {
        // super.onClick is not called, so only finish() on setupUserFragment.getActivity() runs and
        // the default dismiss handling is skipped.
        setupUserFragment.getActivity().finish();
    }
}
