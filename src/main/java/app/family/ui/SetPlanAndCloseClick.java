package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

public class SetPlanAndCloseClick extends BaseWarningDialog.DefaultDismissListener {
    public final PlanFormFragment fragment;

    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    public SetPlanAndCloseClick(PlanFormFragment fragment, BaseWarningDialog dialog) {
        dialog.super();
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The plan type is set before saving so that savePlan sees it; the dialog closes only
        // after saving.
        fragment.planType = 2;
        fragment.savePlan();
        dialog.dismiss();
    }
}
