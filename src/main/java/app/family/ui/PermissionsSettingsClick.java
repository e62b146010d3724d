package app.family.ui;

import android.view.View;

import app.analytics.Analytics;
import app.location.AppUtils;
import app.picker.BaseWarningDialog;

/**
 * Dismisses the dialog, logs the event and then opens app settings with 2.
 */
public class PermissionsSettingsClick extends
        BaseWarningDialog.DefaultDismissListener {

    public final ParentScreen parent;

    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    public PermissionsSettingsClick(ParentScreen parent, BaseWarningDialog dialog) {
        dialog.super();
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
        Analytics.logEvent("App Permissions Go To Settings");
        // PermissionsSettingsClick2 is identical but passes 3.
        AppUtils.openAppSettings(parent.getActivity(), 2);

    }

}
