/*
 * Shows a password screen for four lock modes and reacts once PasswordCheckTask accepts the
 * password. The mode, 1 to 4, comes from an action_lock intent; it picks the texts in updateViews
 * and what onPasswordAccepted does: open ChildActivity, let the locked package through and send
 * reload_vpn to MonitorService, remove this app as device admin, or store the unlock time. The
 * PasswordCheckTask listener callbacks drive the progress dialog and error text. The screen
 * finishes on stop, after an action_unlock, and in mode 3 two seconds after being paused unless
 * the keyguard is up.
 */
package com.sollator.activity;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.lock.AppLockManager;
import app.location.AppPreferences;
import app.location.BackgroundTask;
import app.location.PasswordCheckTask;
import app.monitor.receiver.ServiceException;
import ntp.NtpClock;
import app.ui.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.sollator.family.R;
import com.sollator.receiver.AdminReceiver;
import com.sollator.service.MonitorService;

public class LockerActivity extends BaseActivity implements PasswordCheckTask.PasswordCheckListener {
    public ProgressDialog progressDialog;
    public EditText passwordInput;
    public TextInputLayout passwordLayout;
    public TextView descriptionText;
    public TextView explanationText;
    public TextView errorText;
    public Button positiveButton;
    public Button negativeButton;
    /**
     * Set in onPause and cleared in onResume; the delayed mode 3 check reads it to know the screen
     * is still in the background.
     */
    public boolean paused = false;
    /**
     * Asks onPostResume to redraw the views; set by updateViews for modes 3 and 4 and by a new
     * action_lock intent.
     */
    public boolean refreshPending = false;
    /**
     * Set by an action_unlock intent; onPostResume then finishes unless a refresh is pending.
     */
    public boolean unlockRequested = false;
    /**
     * Values 1 to 4 select the behaviour; any other value, including the default 0, gives blank
     * texts and no unlock action.
     */
    public int lockMode;
    /**
     * Package named in the lock intent; mode 2 hands it to AppLockManager.unlockedPackage after
     * unlock.
     */
    public String lockedPackageName = "";

    /**
     * An empty field only shows the error text; otherwise each call starts a new BackgroundTask
     * with its own PasswordCheckTask.
     */
    public static void checkPassword(LockerActivity lockerActivity) {
        String password = lockerActivity.passwordInput.getText().toString();
        if (!password.isEmpty()) {
            new BackgroundTask().execute(new PasswordCheckTask(lockerActivity, password));
        } else {
            lockerActivity.errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the positive button and password field visible again, then fills the four texts by
     * mode. For modes 3 and 4 it sets refreshPending again, so every onPostResume in those modes
     * redraws and never reaches the unlockRequested branch.
     */
    public final void updateViews() {
        String description;
        String positiveText;
        String negativeText;
        this.positiveButton.setVisibility(View.VISIBLE);
        this.passwordLayout.setVisibility(View.VISIBLE);
        String explanation = "";
        if (lockMode == 1) {
            explanation = getResources().getString(R.string.passcode_view_sollator_block_explanation);
            description = getResources().getString(R.string.passcode_view_sollator_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
        } else if (lockMode == 2) {
            explanation = getResources().getString(R.string.passcode_view_app_block_explanation);
            description = getResources().getString(R.string.passcode_view_app_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
        } else if (lockMode == 3) {
            this.refreshPending = true;
            description = getResources().getString(R.string.passcode_view_device_admin_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
            this.explanationText.setVisibility(View.GONE);
        } else if (lockMode == 4) {
            this.refreshPending = true;
            description = getResources().getString(R.string.passcode_view_accessibility_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
            this.explanationText.setVisibility(View.GONE);
        } else {
            // Unknown modes show empty texts; the explanation is empty for every mode except 1 and
            // 2.
            description = "";
            positiveText = "";
            negativeText = "";
        }
        this.explanationText.setText(explanation);
        this.descriptionText.setText(description);
        this.positiveButton.setText(positiveText);
        this.negativeButton.setText(negativeText);
    }

    @Override
    public void onPasswordRejected() {
        this.errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(getResources().getString(R.string.please_wait));
        this.progressDialog.show();
    }

    @Override
    public void onPasswordAccepted() {
        // Mode 1 reopens ChildActivity with extra_unlocked set to true.
        if (this.lockMode == 1) {
            Intent intent = new Intent(this, ChildActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_unlocked", true);
            intent.putExtras(bundle);
            // Reuses an existing ChildActivity and removes anything above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (this.lockMode == 2) {
            // Mode 2 records the package as unlocked and sends reload_vpn to MonitorService; a
            // ServiceException is only printed, and the screen finishes either way.
            AppLockManager.unlockedPackage = this.lockedPackageName;
            Context applicationContext = getApplicationContext();
            Intent intent = new Intent(applicationContext, MonitorService.class).setAction("reload_vpn");
            try {
                MonitorService.startServiceSafely(applicationContext, intent);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
            finish();
        } else if (this.lockMode == 3) {
            // Mode 3 removes AdminReceiver as active device admin and turns the screen into a
            // notice; with the password layout gone, the positive button then acts as OK and
            // finishes.
            ComponentName componentName = new ComponentName(this, AdminReceiver.class);
            ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(componentName);
            this.descriptionText.setText(R.string.passcode_view_device_admin_unblock_description);
            this.positiveButton.setText(R.string.ok);
            this.negativeButton.setVisibility(View.GONE);
            this.passwordLayout.setVisibility(View.GONE);
            this.errorText.setVisibility(View.GONE);
            this.explanationText.setVisibility(View.GONE);
        } else if (this.lockMode == 4) {
            // Mode 4 shows the same OK notice and stores the current NtpClock time as the last
            // unlock date.
            this.descriptionText.setText(R.string.passcode_view_accessibility_unblock_description);
            this.positiveButton.setText(R.string.ok);
            this.negativeButton.setVisibility(View.GONE);
            this.passwordLayout.setVisibility(View.GONE);
            this.errorText.setVisibility(View.GONE);
            this.explanationText.setVisibility(View.GONE);
            AppPreferences.setLastLockerViewUnlockDate(this, NtpClock.getInstance(this).readTime());
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 2 Back also launches the home screen before the default back handling runs.
        if (this.lockMode == 2) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_locker);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.sollator_dialog_authenticate_password_til);
        this.passwordInput = (EditText) findViewById(R.id.locker_password_et);
        this.passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false still lets the default editor handling run.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                // The Done key runs the same check as the positive button, but without hiding the
                // keyboard.
                LockerActivity.checkPassword(LockerActivity.this);
                return false;
            }
        });
        this.descriptionText = (TextView) findViewById(R.id.locker_description_tv);
        this.explanationText = (TextView) findViewById(R.id.locker_explanation_tv);
        this.errorText = (TextView) findViewById(R.id.locker_error_tv);
        this.positiveButton = (Button) findViewById(R.id.locker_positive_b);
        this.negativeButton = (Button) findViewById(R.id.locker_negative_b);
        String action = getIntent().getAction();
        if (action.equalsIgnoreCase("action_lock")) {
            Bundle extras = getIntent().getExtras();
            // A missing mode reads as 0, and any value outside 1 to 4 leaves lockMode unchanged.
            int mode = extras.getInt("extra_lock_mode");
            if (mode == 1) {
                this.lockMode = 1;
            } else if (mode == 2) {
                this.lockMode = 2;
            } else if (mode == 3) {
                this.lockMode = 3;
            } else if (mode == 4) {
                this.lockMode = 4;
            }
            this.lockedPackageName = extras.getString("extra_locked_package_name");
        } else if (action.equalsIgnoreCase("action_unlock")) {
            this.unlockRequested = true;
        }
        updateViews();
        // Every mode ends with finish; mode 2 launches the home screen first.
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lockMode == 1) {
                    finish();
                } else if (lockMode == 2) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                LockerActivity.this.finish();
            }
        });
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the password field shows, the keyboard is hidden and the password checked;
                // after a mode 3 or 4 unlock the field is gone, so the tap closes the screen.
                if (LockerActivity.this.passwordLayout.getVisibility() == View.VISIBLE) {
                    ((InputMethodManager) LockerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(LockerActivity.this.passwordInput.getWindowToken(), 0);
                    LockerActivity.checkPassword(LockerActivity.this);
                } else if (LockerActivity.this.lockMode == 3 || LockerActivity.this.lockMode == 4) {
                    LockerActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("action_lock")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int mode = extras.getInt("extra_lock_mode");
                    if (mode == 1) {
                        this.lockMode = 1;
                    } else if (mode == 2) {
                        this.lockMode = 2;
                    } else if (mode == 3) {
                        this.lockMode = 3;
                    } else if (mode == 4) {
                        this.lockMode = 4;
                    }
                    this.lockedPackageName = extras.getString("extra_locked_package_name");
                    this.refreshPending = true;
                }
            } else if (action.equalsIgnoreCase("action_unlock")) {
                this.unlockRequested = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        // Leaving a mode 2 screen clears the locked flag and locked package in AppLockManager.
        if (lockMode == 2) {
            AppLockManager.locked = false;
            AppLockManager.lockedPackage = "";
        } else if (lockMode == 3) {
            // After 2000 ms the screen finishes only if it is still in mode 3, still paused and
            // the keyguard is not up, so turning the screen off alone does not close it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LockerActivity.this.lockMode == 3 && LockerActivity.this.paused && !((KeyguardManager) LockerActivity.this.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
                        LockerActivity.this.finish();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A pending refresh wins over an unlock request in the same resume.
        if (this.refreshPending) {
            this.refreshPending = false;
            updateViews();
        } else if (this.unlockRequested) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unlinked device closes every activity, and paused then stays true.
        if (!AppPreferences.isDeviceLinked(this)) {
            closeAllActivities();
        } else {
            this.paused = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop means the screen never stays alive in the background; the next lock
        // opens a new instance.
        finish();
    }
}
