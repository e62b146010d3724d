/*
 * Warning-dialog button listener that dismisses the dialog and opens a system network screen,
 * started with the context given at construction.
 */
package app.family.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import app.picker.BaseWarningDialog;

public class OpenConnectivitySettingsListener extends BaseWarningDialog.DefaultDismissListener {

    public final Context context;

    public OpenConnectivitySettingsListener(PermissionDialog owner, BaseWarningDialog dialog, Context context) {
        dialog.super();
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Settings.Panel exists only from Android 10 (Q), so older releases open the airplane mode
        // settings instead of the internet connectivity panel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.startActivity(new Intent(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
        } else {
            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }
    }
}
