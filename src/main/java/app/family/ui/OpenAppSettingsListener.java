/*
 * On click, dismisses the warning dialog, logs an analytics event, and then opens this app's
 * settings from the owning permission dialog's activity, passing 2 to AppUtils.openAppSettings.
 */
package app.family.ui;

import android.view.View;

import app.picker.BaseWarningDialog;
import app.location.AppUtils;
import app.analytics.Analytics;

public class OpenAppSettingsListener extends BaseWarningDialog.DefaultDismissListener {

    public final PermissionDialog owner;

    public OpenAppSettingsListener(PermissionDialog owner, BaseWarningDialog dialog) {
        dialog.super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        Analytics.logEvent("App Permissions Go To Settings");
        AppUtils.openAppSettings(owner.getActivity(), 2);
    }
}
