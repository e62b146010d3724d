/*
 * Logging out clears the enrollment preferences, then opens MainActivity before closing all open
 * activities, so the app lands back on its start screen.
 */
package com.sollator.activity;

import android.content.Intent;

import app.device.DeviceEnrollment;
import app.ui.BaseActivity;

/**
 * Base of the child device's screens: a lost session goes back to the start.
 */
public class BaseLockerActivity extends BaseActivity {

    public void onLoggedOut() {
        DeviceEnrollment.clearPreferences(this);
        startActivity(new Intent(this, MainActivity.class));
        closeAllActivities();
    }
}
