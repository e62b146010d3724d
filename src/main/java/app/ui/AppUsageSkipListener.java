/*
 * Handles skipping the app usage step from its warning dialog. After the base handling it logs the
 * skip and reports it to the setup service when one is bound. It then updates the activity's
 * pending steps, step display and skip flag.
 */
package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.sollator.activity.SetupMemberActivity;

import app.picker.BaseWarningDialog;

import app.analytics.Analytics;

public class AppUsageSkipListener
        extends BaseWarningDialog.DefaultDismissListener {
    public final SetupMemberActivity activity;

    public AppUsageSkipListener(final SetupMemberActivity activity, final BaseWarningDialog dialog) {
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        Analytics.logEvent("App Usage Skip");
        final SetupMemberActivity setupMemberActivity = this.activity;
        // The service may be unbound. In that case, or when the remote call throws, only the local
        // bookkeeping below is done.
        if (setupMemberActivity.setupService != null) {
            try {
                setupMemberActivity.setupService.skipStep(SetupMemberActivity.class.getName(), "AppUsage");
            }
            catch (RemoteException ex) {}
        }
        setupMemberActivity.pendingSteps.remove("AppUsage");
        setupMemberActivity.updateAppUsageStep(false);
        setupMemberActivity.appUsageSkipped = true;
    }
}
