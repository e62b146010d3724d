/*
 * Handles the positive button of a warning dialog on the member setup screen. It logs an analytics
 * event and opens this app's system settings page.
 */
package app.ui;

import android.view.View;

import com.sollator.activity.SetupMemberActivity;

import app.picker.BaseWarningDialog;

import app.location.AppUtils;

import app.analytics.Analytics;

public class AppPermissionsSettingsListener extends BaseWarningDialog.DefaultDismissListener {
    public final SetupMemberActivity activity;

    public AppPermissionsSettingsListener(final SetupMemberActivity activity, final BaseWarningDialog dialog) {
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        Analytics.logEvent("App Permissions Go To Settings");
        // Request code 4 marks the return from settings for the activity's result handling.
        AppUtils.openAppSettings(this.activity, 4);
    }
}
