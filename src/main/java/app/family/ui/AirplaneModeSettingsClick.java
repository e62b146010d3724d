package app.family.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import app.picker.BaseWarningDialog;

/**
 * Dismisses the dialog and then opens the system airplane-mode settings.
 */
public class AirplaneModeSettingsClick extends
        BaseWarningDialog.DefaultDismissListener {

    public final Context context;

    // Dialog that owns this listener
    private final BaseWarningDialog dialog;

    /**
     * The parent argument is ignored. context must be an Activity, since the intent carries no
     * new-task flag.
     */
    public AirplaneModeSettingsClick(ParentScreen parent, BaseWarningDialog dialog, Context context) {
        dialog.super();
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
        context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));

    }

}
