package app.family.ui;

import android.view.View;

import app.analytics.Analytics;
import app.location.AppUtils;
import app.picker.BaseWarningDialog;

/**
 * The same as PermissionsSettingsClick except that it passes 3 instead of 2 when opening app
 * settings.
 */
public class PermissionsSettingsClick2 extends
        BaseWarningDialog.DefaultDismissListener {

    public final ParentScreen parent;

    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    public PermissionsSettingsClick2(ParentScreen parent, BaseWarningDialog dialog) {
        dialog.super();
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // The dialog is dismissed and the event logged before the settings screen is launched.
        dialog.dismiss();
        Analytics.logEvent("App Permissions Go To Settings");
        AppUtils.openAppSettings(parent.getActivity(), 3);

    }

}
