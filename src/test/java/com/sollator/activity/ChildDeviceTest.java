/*
 * Exercises the child's home screen on a device already linked to a child, against a fresh test
 * backend. Setup signs in the parent, gives the parent account a phone number, creates the member
 * Leo, links this device to it and stores setup step 5. launchChildHome goes through MainActivity,
 * so every test also checks that a linked device is routed to ChildActivity. The tests then press
 * the call, permissions, emergency and unlink buttons and try the password gate, checking what
 * reaches the backend, the local database and the preferences.
 */
package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sollator.family.R;
import com.sollator.fragment.EmergencyFragment;
import com.sollator.service.SynchronizerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import app.data.Child;
import app.database.LocalDatabase;
import app.device.DeviceEnrollment;
import app.location.AppPreferences;
import app.location.AppUtils;
import backend.BackendServer;
import database.ApiClient;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ChildDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    /** This device, linked to the child Leo and set up. */
    @Before
    public void linkedChildDevice() throws Exception {
        backend = TestApp.startBackend();
        AppUtils.storeHashedDeviceId(app, null);
        TestApp.signInParent();
        // The call button dials this number, which the tel: assertion below expects.
        backend.account("ana@example.com").telephoneNumber = "+34600111222";
        Child leo = ApiClient.getInstance(app).createMember("Leo", null);
        DeviceEnrollment.linkDevice(app, leo, null);
        AppPreferences.setDeviceLinked(app, true);
        AppPreferences.setSetupUserStep(app, 5);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ChildActivity launchChildHome() throws Exception {
        // MainActivity only routes here, and its started intent is reused so ChildActivity
        // receives whatever extras the router adds.
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent home = shadowOf(launch).getNextStartedActivity();
        assertEquals(ChildActivity.class.getName(), home.getComponent().getClassName());
        ChildActivity child = Robolectric.buildActivity(ChildActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return child;
    }

    @Test
    public void childHomeShowsLogoButtonsAndTheEmergencyButton() throws Exception {
        ChildActivity child = launchChildHome();
        assertNotNull(((ImageView) child.findViewById(R.id.emergency_logo_iv)).getDrawable());
        assertTrue(child.findViewById(R.id.emergency_permissions_b).isShown());
        assertTrue(child.findViewById(R.id.emergency_unlink_button_b).isShown());
        assertTrue(child.findViewById(R.id.emergency_button_b).isShown());
        // The call button becomes visible only later, so the test waits instead of checking at
        // once.
        TestApp.waitFor(() -> child.findViewById(R.id.emergency_call_b).getVisibility() == View.VISIBLE);
        child.findViewById(R.id.emergency_call_b).performClick();
        // The dial intent is started through the application, so it is read from the application's
        // shadow rather than the activity's.
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The plus sign of the number is percent-encoded as %2B in the tel: URI.
        assertEquals("tel:%2B34600111222", shadowOf(app).getNextStartedActivity().getData().toString());

        child.findViewById(R.id.emergency_permissions_b).performClick();
        Intent permissions = shadowOf(child).getNextStartedActivity();
        assertEquals(SetupMemberActivity.class.getName(), permissions.getComponent().getClassName());
        assertTrue(permissions.getBooleanExtra("started_from_child_activity", false));
    }

    @Test
    public void emergencyButtonSendsTheLocationThatTheParentsSyncShows() throws Exception {
        // The permission, the location switch and the GPS provider are all set, and a fix is fed
        // in before launch, so the emergency press has a location to send.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.39);
        here.setLongitude(2.16);
        here.setTime(System.currentTimeMillis());
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(here);
        ChildActivity child = launchChildHome();

        child.findViewById(R.id.emergency_button_b).performClick();
        // The report is uploaded in the background, so the test waits until the backend's
        // locations table has a row.
        TestApp.waitFor(() -> !backend.account("ana@example.com").rows("locations").isEmpty());
        JSONObject sent = backend.account("ana@example.com").rows("locations").get(0);
        assertEquals(5, sent.getInt("type"));
        assertEquals(41.39, sent.getDouble("latitude"), 1e-6);

        // A sync then pulls the same report back into the local database, as a parent's device
        // would.
        assertTrue(SynchronizerService.sync(app));
        long deviceId = sent.getLong("deviceId");
        // The stored last location keeps type 5 from the upload.
        assertEquals(5, LocalDatabase.getLastLocation(app, deviceId).type);
        // The database is opened by hand for the raw query and closed only after the cursor that
        // reads from it.
        LocalDatabase.openDatabase(app);
        // Besides the location, the emergency also produced a notification row for the reporting
        // device.
        android.database.Cursor notes = LocalDatabase.database.rawQuery("SELECT Type FROM Notification WHERE DeviceId = ?", new String[]{String.valueOf(deviceId)});
        assertTrue(notes.moveToFirst());
        assertEquals("emergency", notes.getString(0));
        notes.close();
        LocalDatabase.closeDatabase();
    }

    @Test
    public void unlinkRemovesTheLinkAndTheNextLaunchWelcomes() throws Exception {
        ChildActivity child = launchChildHome();
        child.findViewById(R.id.emergency_unlink_button_b).performClick();
        // Unlinking finishes in the background, so the cleared token and the finishing screen are
        // waited for together.
        TestApp.waitFor(() -> AppPreferences.getAccessToken(app).isEmpty() && child.isFinishing());
        // The backend keeps the device row and marks it with deletionTime.
        assertTrue(backend.account("ana@example.com").devices.get(0).has("deletionTime"));
        assertFalse(AppPreferences.isDeviceLinked(app));
        // With the link and token cleared, a fresh launch is routed to WelcomeActivity.
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordGateOpensTheChildHomeOnlyForTheAccountsPassword() throws Exception {
        // Lock mode 1 with action_lock opens the password form.
        Intent lock = new Intent(app, LockerActivity.class).setAction("action_lock").putExtra("extra_lock_mode", 1);
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, lock).setup().get();
        locker.positiveButton.performClick();
        // An empty field is rejected with the error text and no progress dialog.
        assertEquals(View.VISIBLE, locker.errorText.getVisibility());
        assertNull(locker.progressDialog);

        // The error is hidden again so the wait below sees it return for the wrong password,
        // instead of passing at once.
        locker.errorText.setVisibility(View.GONE);
        ((EditText) locker.findViewById(R.id.locker_password_et)).setText("wrong");
        locker.positiveButton.performClick();
        TestApp.waitFor(() -> locker.errorText.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(locker).getNextStartedActivity());

        ((EditText) locker.findViewById(R.id.locker_password_et)).setText("secret1");
        // Only the account's password finishes the gate and opens the child home with
        // extra_unlocked set.
        locker.positiveButton.performClick();
        TestApp.waitFor(locker::isFinishing);
        Intent home = shadowOf(locker).getNextStartedActivity();
        assertEquals(ChildActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_unlocked", false));
    }
}
