/*
 * Handles the go-to-settings button of the app usage warning dialog. It logs an analytics event,
 * marks the AppUsage step as started on the setup screen, and opens the system usage access
 * settings.
 */
package app.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.sollator.activity.SetupMemberActivity;

import app.picker.BaseWarningDialog;

import app.analytics.Analytics;

public class UsageAccessClickListener extends BaseWarningDialog.DefaultDismissListener {
    public final SetupMemberActivity activity;

    public UsageAccessClickListener(SetupMemberActivity activity, BaseWarningDialog dialog) {
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        SetupMemberActivity setupMemberActivity = this.activity;
        Analytics.logEvent("App Usage Go To Settings");
        SetupMemberActivity member = setupMemberActivity;
        member.startStep("AppUsage");
        // Request code 3 lets the activity's result handling tell this return apart.
        setupMemberActivity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 3);
    }
}
