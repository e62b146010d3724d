/*
 * Sends app start to a screen chosen from stored preferences and then finishes. When
 * AppUtils.storeHashedDeviceId returns false, it runs a BackgroundSyncTask instead and listens for
 * the result, finishing on failure. Without an access token the user goes to WelcomeActivity; a
 * setup step other than 5 continues setup; a finished setup starts a sync and opens ChildActivity
 * for running mode 1 or AdminActivity for a linked device in mode 2.
 */
package com.sollator.activity;

import android.content.Intent;
import android.os.Bundle;

import app.device.DeviceEnrollment;
import app.device.SyncManager;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.location.BackgroundSyncTask;
import app.location.BackgroundTask;
import app.ui.BaseActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sollator.service.SynchronizerService;

import app.analytics.Analytics;

public class MainActivity extends BaseActivity implements BackgroundSyncTask.SyncListener {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!AppUtils.storeHashedDeviceId(this, null)) {
            BackgroundSyncTask backgroundSyncTask = new BackgroundSyncTask(getApplicationContext(), true);
            backgroundSyncTask.listener = this;
            new BackgroundTask().execute(backgroundSyncTask);
            return;
        }
        Analytics.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SyncManager.handleAppUpdate(this);
        int runningMode = AppPreferences.getRunningMode(this);
        boolean hasAccessToken = !AppPreferences.getAccessToken(this).equalsIgnoreCase("");
        int setupUserStep = AppPreferences.getSetupUserStep(this);
        if (!hasAccessToken) {
            if (AppPreferences.isDeviceLinked(getApplicationContext())) {
                // A linked device that has no token has its enrollment preferences cleared first.
                DeviceEnrollment.clearPreferences(getApplicationContext());
            }
            startActivityForResult(new Intent(this, WelcomeActivity.class), 0);
            finish();
        } else if (setupUserStep == 5) {
            SynchronizerService.startSync(this, "5");
            if (runningMode == 1) {
                startActivity(new Intent(this, ChildActivity.class));
                finish();
            } else {
                // Any other running mode, or an unlinked device, finishes without opening a
                // screen.
                if (AppPreferences.isDeviceLinked(this) && runningMode == 2) {
                    Bundle extras = getIntent().getExtras();
                    Intent intent = new Intent(this, AdminActivity.class);
                    // Only a show extra equal to notifications, ignoring case, selects the
                    // notifications view; otherwise AdminActivity opens plainly.
                    boolean showNotifications = extras != null && extras.getString("show") != null && extras.getString("show").equalsIgnoreCase("notifications");
                    // Only open the notifications view when not relaunched from recents
                    if (showNotifications && (getIntent().getFlags() & 1048576) != 1048576) {
                        intent = new Intent(getApplicationContext(), AdminActivity.class).putExtra("extra_display_view", "notifications_view");
                    }
                    startActivity(intent);
                }
                finish();
            }
        } else {
            // The token was already found non-empty in this branch, so setup step 1 opens
            // SetupProfileActivity and any other step SetupMemberActivity.
            if (!AppPreferences.getAccessToken(getApplicationContext()).equalsIgnoreCase("")) {
                if (setupUserStep == 1) {
                    startActivity(new Intent(this, SetupProfileActivity.class));
                } else {
                    startActivity(new Intent(this, SetupMemberActivity.class));
                }
            }
            finish();
        }
    }

    @Override
    public void onFailed(String message) {
        finish();
    }

    @Override
    public void onFinished() {
    }
}
