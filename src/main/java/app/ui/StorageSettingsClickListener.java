/*
 * Handles the settings button of the storage warning dialog in PhotoPickerActivity. It opens this
 * app's settings page with request code 10, so a non-OK return sets permissionPending and the
 * permission is rechecked on resume.
 */
package app.ui;

import android.view.View;

import app.picker.BaseWarningDialog;

import app.location.AppUtils;

public class StorageSettingsClickListener extends BaseWarningDialog.DefaultDismissListener {
    public final PhotoPickerActivity activity;

    public StorageSettingsClickListener(PhotoPickerActivity activity, BaseWarningDialog dialog) {
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.openAppSettings(this.activity, 10);
    }
}
