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

/**
 * Password gate with four modes. 1 locks this app, 2 locks another app named by lockedPackageName,
 * 3 guards device-admin removal and 4 guards accessibility. Any other value shows empty texts.
 */
public class LockerActivity extends BaseActivity implements PasswordCheckTask.PasswordCheckListener {
    public ProgressDialog progressDialog;
    public EditText passwordInput;
    public TextInputLayout passwordLayout;
    public TextView descriptionText;
    public TextView explanationText;
    public TextView errorText;
    public Button positiveButton;
    public Button negativeButton;
    public boolean paused = false;
    public boolean refreshPending = false;
    public boolean unlockRequested = false;
    public int lockMode;
    public String lockedPackageName = "";

    /**
     * An empty password shows the error at once and starts no background check.
     */
    public static void checkPassword(LockerActivity lockerActivity) {
        String obj = lockerActivity.passwordInput.getText().toString();
        if (!obj.isEmpty()) {
            new BackgroundTask().execute(new PasswordCheckTask(lockerActivity, obj));
        } else {
            lockerActivity.errorText.setVisibility(0);
        }
    }

    public final void updateViews() {
        String description;
        String positiveText;
        String negativeText;
        // The button and password field are made visible again because onPasswordAccepted hides
        // them in modes 3 and 4.
        this.positiveButton.setVisibility(0);
        this.passwordLayout.setVisibility(0);
        String explanation = "";
        int i = this.lockMode;
        if (i == 1) {
            explanation = getResources().getString(R.string.passcode_view_sollator_block_explanation);
            description = getResources().getString(R.string.passcode_view_sollator_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
        } else if (i == 2) {
            explanation = getResources().getString(R.string.passcode_view_app_block_explanation);
            description = getResources().getString(R.string.passcode_view_app_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
        } else if (i == 3) {
            // Modes 3 and 4 keep refreshPending set, so every onPostResume rebuilds these views.
            this.refreshPending = true;
            description = getResources().getString(R.string.passcode_view_device_admin_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
            this.explanationText.setVisibility(8);
        } else if (i == 4) {
            this.refreshPending = true;
            description = getResources().getString(R.string.passcode_view_accessibility_block_description);
            positiveText = getResources().getString(R.string.unlock);
            negativeText = getResources().getString(R.string.cancel);
            this.explanationText.setVisibility(8);
        } else {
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
        this.errorText.setVisibility(0);
    }

    @Override
    public void hideProgress() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        this.progressDialog = progressDialog;
        progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(getResources().getString(R.string.please_wait));
        this.progressDialog.show();
    }

    /**
     * Each mode unlocks differently. Modes 3 and 4 stay open on a confirmation screen, while the
     * others close.
     */
    @Override
    public void onPasswordAccepted() {
        if (this.lockMode == 1) {
            Intent intent2 = new Intent(this, ChildActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_unlocked", true);
            intent2.putExtras(bundle);
            // 67108864 is FLAG_ACTIVITY_CLEAR_TOP. It reuses an existing ChildActivity and removes
            // anything above it.
            intent2.addFlags(67108864);
            startActivity(intent2);
            finish();
        } else if (this.lockMode == 2) {
            // The package is recorded as unlocked before MonitorService reloads, so the reload can
            // see it.
            AppLockManager.unlockedPackage = this.lockedPackageName;
            Context applicationContext = getApplicationContext();
            Intent intent3 = new Intent(applicationContext, MonitorService.class).setAction("reload_vpn");
            try {
                MonitorService.startServiceSafely(applicationContext, intent3);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
            finish();
        } else if (this.lockMode == 3) {
            ComponentName componentName = new ComponentName(this, AdminReceiver.class);
            ((DevicePolicyManager) getSystemService("device_policy")).removeActiveAdmin(componentName);
            String string2 = getResources().getString(R.string.passcode_view_device_admin_unblock_description);
            String string3 = getResources().getString(R.string.ok);
            this.descriptionText.setText(string2);
            this.positiveButton.setText(string3);
            this.negativeButton.setVisibility(8);
            this.passwordLayout.setVisibility(8);
            this.errorText.setVisibility(8);
            this.explanationText.setVisibility(8);
        } else if (this.lockMode == 4) {
            String string4 = getResources().getString(R.string.passcode_view_accessibility_unblock_description);
            String string5 = getResources().getString(R.string.ok);
            this.descriptionText.setText(string4);
            this.positiveButton.setText(string5);
            this.negativeButton.setVisibility(8);
            this.passwordLayout.setVisibility(8);
            this.errorText.setVisibility(8);
            this.explanationText.setVisibility(8);
            // Stores the unlock time from NtpClock rather than the device clock.
            AppPreferences.setLastLockerViewUnlockDate(this, NtpClock.getInstance(this).readTime());
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 2, Back sends the user to the home screen instead of returning to the blocked
        // app.
        if (this.lockMode == 2) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(268435456);
            startActivity(intent);
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_locker);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.sollator_dialog_authenticate_password_til);
        EditText editText = (EditText) findViewById(R.id.locker_password_et);
        this.passwordInput = editText;
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 6 is IME_ACTION_DONE. Returning false still lets the default editor handling
                // run.
                if (i != 6) {
                    return false;
                }
                LockerActivity.checkPassword(LockerActivity.this);
                return false;
            }
        });
        this.descriptionText = (TextView) findViewById(R.id.locker_description_tv);
        this.explanationText = (TextView) findViewById(R.id.locker_explanation_tv);
        this.errorText = (TextView) findViewById(R.id.locker_error_tv);
        this.positiveButton = (Button) findViewById(R.id.locker_positive_b);
        this.negativeButton = (Button) findViewById(R.id.locker_negative_b);
        // The launching intent must have an action, because equalsIgnoreCase on a null action
        // throws. action_lock also requires extras.
        String action = getIntent().getAction();
        if (action.equalsIgnoreCase("action_lock")) {
            Bundle extras = getIntent().getExtras();
            int i = extras.getInt("extra_lock_mode");
            // Values outside 1 to 4 leave lockMode at its default of 0.
            if (i == 1) {
                this.lockMode = 1;
            } else if (i == 2) {
                this.lockMode = 2;
            } else if (i == 3) {
                this.lockMode = 3;
            } else if (i == 4) {
                this.lockMode = 4;
            }
            this.lockedPackageName = extras.getString("extra_locked_package_name");
        } else if (action.equalsIgnoreCase("action_unlock")) {
            this.unlockRequested = true;
        }
        updateViews();
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockerActivity activity = LockerActivity.this;
                int i2 = activity.lockMode;
                if (i2 == 1) {
                    activity.finish();
                } else if (i2 == 2) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(268435456);
                    activity.startActivity(intent);
                }
                LockerActivity.this.finish();
            }
        });
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible password field means the check is still pending. Once it is hidden,
                // the button only acknowledges the confirmation in modes 3 and 4.
                if (LockerActivity.this.passwordLayout.getVisibility() == 0) {
                    ((InputMethodManager) LockerActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(LockerActivity.this.passwordInput.getWindowToken(), 0);
                    LockerActivity.checkPassword(LockerActivity.this);
                } else if (LockerActivity.this.lockMode == 3 || LockerActivity.this.lockMode == 4) {
                    LockerActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // Activity.
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The new mode only takes effect after onPostResume redraws through refreshPending. An intent
     * without extras changes nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("action_lock")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int i = extras.getInt("extra_lock_mode");
                    if (i == 1) {
                        this.lockMode = 1;
                    } else if (i == 2) {
                        this.lockMode = 2;
                    } else if (i == 3) {
                        this.lockMode = 3;
                    } else if (i == 4) {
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
        int i = this.lockMode;
        // Leaving a mode 2 locker clears the app-lock state so the same app can be locked again.
        if (i == 2) {
            AppLockManager.locked = false;
            AppLockManager.lockedPackage = "";
        } else if (i == 3) {
            // After 2 s, if mode 3 is still paused and the keyguard is not showing, the locker
            // closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LockerActivity.this.lockMode == 3 && LockerActivity.this.paused && !((KeyguardManager) LockerActivity.this.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
                        LockerActivity.this.finish();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A pending redraw takes priority over an unlock request, which is handled on a later
        // resume.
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
        // paused is cleared only when the device is linked.
        if (!AppPreferences.isDeviceLinked(this)) {
            closeAllActivities();
        } else {
            this.paused = false;
        }
    }

    @Override
    public void onStop() {
        // The locker never survives being hidden, so each new lock starts a fresh instance.
        super.onStop();
        finish();
    }
}
