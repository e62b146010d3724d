/*
 * Handles the positive button of a warning dialog on the member setup screen. After the base
 * dismiss-listener handling, it marks the Accessibility step as started and opens the system
 * accessibility settings.
 */
package app.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.sollator.activity.SetupMemberActivity;

import app.picker.BaseWarningDialog;

public class AccessibilityClickListener
        extends BaseWarningDialog.DefaultDismissListener {
    public final SetupMemberActivity activity;

    public AccessibilityClickListener(final SetupMemberActivity activity, final BaseWarningDialog dialog) {
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        final SetupMemberActivity setupMemberActivity = this.activity;
        setupMemberActivity.startStep("Accessibility");
        // Request code 5 lets the activity's result handling tell this return apart.
        setupMemberActivity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 5);
    }
}
