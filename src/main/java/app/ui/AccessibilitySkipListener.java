/*
 * Handles skipping the accessibility step from its warning dialog. It logs the omission and tells
 * the setup service about the skip. Then it drops the step from the activity's pending set and
 * records the skip locally.
 */
package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.sollator.activity.SetupMemberActivity;

import app.picker.BaseWarningDialog;

import app.analytics.Analytics;

public class AccessibilitySkipListener
        extends BaseWarningDialog.DefaultDismissListener {
    public final SetupMemberActivity activity;

    public AccessibilitySkipListener(final SetupMemberActivity activity, final BaseWarningDialog dialog) {
        // DefaultDismissListener is an inner class, so the qualified super call makes the dialog
        // its enclosing instance.
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        Analytics.logEvent("Accessibility Service omitted");
        final SetupMemberActivity setupMemberActivity = this.activity;
        if (setupMemberActivity.setupService != null) {
            try {
                setupMemberActivity.setupService.skipStep(SetupMemberActivity.class.getName(), "Accessibility");
            }
            catch (RemoteException ex) {}
        }
        // An absent service or a failed remote call still lets all the local changes below happen.
        setupMemberActivity.pendingSteps.remove("Accessibility");
        setupMemberActivity.updateAccessibilityStep(false);
        setupMemberActivity.accessibilitySkipped = true;
    }
}
