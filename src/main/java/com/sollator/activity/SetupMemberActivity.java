/*
 * Runs setup as a queue of step names in pendingSteps: onCreate adds every check that fails,
 * showNextStep asks for the first one left, and the permission callback and activity results drop
 * finished steps and call showNextStep again. Skipped step names are recorded in SetupService for
 * the status labels. Only one step dialog is open at a time; it is kept in stepDialog, which
 * onDestroy dismisses. The adjustments fragment's callbacks make the continue button visible, and
 * finishSetup ends the walkthrough.
 */
package com.sollator.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.family.ui.SetupDeviceAdjustmentsFragment;
import app.location.AppPreferences;
import app.picker.BaseWarningDialog;
import app.ui.AccessibilityClickListener;
import app.ui.AccessibilitySkipListener;
import app.ui.AppPermissionsSettingsListener;
import app.ui.AppUsageSkipListener;
import app.ui.BaseActivity;
import app.ui.UsageAccessClickListener;

/**
 * The child device's setup walkthrough: location permission, the accessibility service and usage
 * access, each granted through its settings screen or skipped, then the device adjustments page.
 * At the end setup is done (step 5) and the finish screen shows; started from the child's home it
 * just returns there.
 */
public class SetupMemberActivity extends BaseActivity implements SetupDeviceAdjustmentsFragment.SetupDeviceAdjustmentsListener {

    /** Keeps the steps the user skipped, so the walkthrough does not ask for them again. */
    public class SetupService {
        /**
         * Filled by skipStep; showStepState shows a step as skipped only when it is no longer in
         * pendingSteps, because the pending check comes first.
         */
        public final List<String> skippedSteps = new ArrayList<>();

        /**
         * The activity class name is accepted but not stored. A repeated step name is added again,
         * which does no harm because readers only call contains.
         */
        public void skipStep(String activityClassName, String step) throws RemoteException {
            skippedSteps.add(step);
        }
    }

    public SetupService setupService = new SetupService();
    /**
     * Holds any of "Permissions", "Accessibility" and "AppUsage". The order of insertion does not
     * matter, because showNextStep checks them in a fixed order.
     */
    public Collection<String> pendingSteps = new ArrayList<>();
    public boolean accessibilitySkipped;
    public boolean appUsageSkipped;
    public String currentStep;
    /**
     * The step dialog last opened, if any; showNextStep opens no other while it is showing, and
     * onDestroy dismisses it.
     */
    public BaseWarningDialog stepDialog;
    /**
     * True when the child's home started this screen. In that case no setup step is saved, and
     * finishing only closes this screen.
     */
    public boolean startedFromChild;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_member);
        startedFromChild = getIntent().getBooleanExtra("started_from_child_activity", false);
        // Step 2 is saved only when the screen was not started from the child's home, so a visit
        // from there leaves whatever step is saved unchanged.
        if (!startedFromChild) {
            AppPreferences.setSetupUserStep(this, 2);
        }
        // Each check that fails queues its step; a device that already passes all three goes
        // straight to the adjustments page in showNextStep.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            pendingSteps.add("Permissions");
        }
        if (!isAccessibilityEnabled()) {
            pendingSteps.add("Accessibility");
        }
        if (!isUsageAccessGranted()) {
            pendingSteps.add("AppUsage");
        }
        // Only accessibility and usage access have status labels; the location permission step is
        // tracked without one.
        showStepState(R.id.setup_member_accessibility_tv, "Accessibility");
        showStepState(R.id.setup_member_app_usage_tv, "AppUsage");
        Button next = (Button) findViewById(R.id.setup_member_continue_b);
        // Continue is wired here, but onPageLoaded and onSetupFailed are what make the button
        // visible.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSetup();
            }
        });
        showNextStep();
    }

    /**
     * Records which step is being asked for; only the permission step sets it.
     */
    public void startStep(String step) {
        currentStep = step;
    }

    /**
     * Called after onActivityResult has updated pendingSteps, so the label and the next step both
     * reflect the fresh check.
     */
    public void updateAccessibilityStep(boolean enabled) {
        showStepState(R.id.setup_member_accessibility_tv, "Accessibility");
        showNextStep();
    }

    /**
     * Same as the accessibility update, for the usage access label.
     */
    public void updateAppUsageStep(boolean enabled) {
        showStepState(R.id.setup_member_app_usage_tv, "AppUsage");
        showNextStep();
    }

    /** A step is done, still pending, or skipped. */
    private void showStepState(int view, String step) {
        ((TextView) findViewById(view)).setText(pendingSteps.contains(step) ? R.string.step_pending
                : setupService.skippedSteps.contains(step) ? R.string.step_skipped : R.string.step_done);
    }

    /** Asks for the first pending step; with none left, shows the device adjustments page. */
    public final void showNextStep() {
        // Because && binds tighter than ||, this reads as "a dialog is showing" or "finishing".
        // For example, a result that arrives while the skip dialog is still up returns here
        // without stacking a second dialog.
        if (stepDialog != null && stepDialog.isShowing() || isFinishing()) {
            return;
        }
        // The order is fixed: permission, then accessibility, then usage access, then the page.
        // For example, with {AppUsage, Accessibility} pending, accessibility is asked for first.
        if (pendingSteps.contains("Permissions")) {
            startStep("Permissions");
            // Request code 1 comes back through onRequestPermissionsResult, which does not look at
            // the code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (pendingSteps.contains("Accessibility")) {
            // stepDialog is assigned before show(), so the guard at the top of this method sees
            // it. Both buttons' listeners receive this activity and the dialog.
            stepDialog = new BaseWarningDialog(this, R.string.warning_accesibility_not_enabled_dialog_description);
            stepDialog.setPositiveButton(R.string.go_to_settings, new AccessibilityClickListener(this, stepDialog));
            stepDialog.setNegativeButton(R.string.skip, new AccessibilitySkipListener(this, stepDialog));
            stepDialog.show();
        } else if (pendingSteps.contains("AppUsage")) {
            stepDialog = new BaseWarningDialog(this, R.string.warning_usage_statistics_access_not_enabled_dialog_description);
            stepDialog.setPositiveButton(R.string.go_to_settings, new UsageAccessClickListener(this, stepDialog));
            stepDialog.setNegativeButton(R.string.skip, new AppUsageSkipListener(this, stepDialog));
            stepDialog.show();
        } else if (getSupportFragmentManager().findFragmentByTag("SetupDeviceAdjustmentsFragment") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.setup_member_container_fl, new SetupDeviceAdjustmentsFragment(), "SetupDeviceAdjustmentsFragment");
            transaction.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as the platform gives for an interrupted request, counts as a
        // denial and brings up the explanation dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingSteps.remove("Permissions");
            showNextStep();
        } else {
            // On denial the dialog has only a settings button, so the walkthrough waits here. The
            // step stays pending until a result with request code 4 removes it.
            stepDialog = new BaseWarningDialog(this, R.string.permissions_activation_explanation_location);
            stepDialog.setPositiveButton(R.string.go_to_settings, new AppPermissionsSettingsListener(this, stepDialog));
            stepDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result re-reads the system setting instead of using resultCode. For example, a user
        // who turns the service on and then backs out of settings still counts as done.
        if (requestCode == 5) {
            if (isAccessibilityEnabled()) {
                pendingSteps.remove("Accessibility");
            }
            // This runs even when the service is still off, so the label refreshes and
            // showNextStep can ask again.
            updateAccessibilityStep(isAccessibilityEnabled());
        } else if (requestCode == 3) {
            if (isUsageAccessGranted()) {
                pendingSteps.remove("AppUsage");
            }
            updateAppUsageStep(isUsageAccessGranted());
        } else if (requestCode == 4) {
            // A result with code 4 drops the permission step and moves on.
            pendingSteps.remove("Permissions");
            showNextStep();
        }
    }

    public final boolean isAccessibilityEnabled() {
        // The secure setting is one string of enabled service component names. The package name
        // appearing anywhere in it counts as enabled, and a null setting means none are enabled.
        String services = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(getPackageName());
    }

    public final boolean isUsageAccessGranted() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; a default or any other mode is treated as not granted. This
        // call returns a mode rather than throwing.
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onPageLoaded() {
        // The button is shown whether the adjustments page loaded or failed, so setup can always
        // be finished.
        findViewById(R.id.setup_member_continue_b).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetupFailed() {
        findViewById(R.id.setup_member_continue_b).setVisibility(View.VISIBLE);
    }

    public final void finishSetup() {
        // When started from the child's home, finishing only returns there; the saved step and the
        // other activities are left alone.
        if (startedFromChild) {
            finish();
            return;
        }
        // Step 5 is saved before the finish screen opens, and closeAllActivities runs last, after
        // the new activity has been started.
        AppPreferences.setSetupUserStep(this, 5);
        startActivity(new Intent(this, WelcomeActivity.class).setAction("action_display_finish"));
        closeAllActivities();
    }

    @Override
    public void onDestroy() {
        // An open step dialog is dismissed before destruction so no dialog window stays attached
        // to the destroyed activity.
        if (stepDialog != null) {
            stepDialog.dismiss();
        }
        super.onDestroy();
    }
}
