/*
 * Checks a first launch with nobody signed in: the application's startup manager has already run,
 * and MainActivity, with a device ID set and a leftover linked flag, clears the flag, opens
 * WelcomeActivity and finishes.
 */
package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.sollator.application.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.location.AppPreferences;
import core.common.lifecycle.startup.StartupManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserLaunchClearsStaleLinkAndOpensWelcome() {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Creating the application alone starts the startup manager.
        assertTrue(StartupManager.getInstance(app).started);
        // A device ID is set so the launch has one to read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A stale flag that the launch must clear.
        AppPreferences.setDeviceLinked(app, true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppPreferences.isDeviceLinked(app));
        assertTrue(activity.isFinishing());
    }
}
