/*
 * Robolectric tests follow blocking rules from the backend to the child's phone: a sync stores the
 * rules, MonitorService reloads, and ServiceVpn receives a command naming the packages to block.
 * Robolectric only records started services, so nextStarted drains that queue until the wanted one
 * appears, and the test then builds and runs it. Other tests check that a schedule starting later
 * sets the reload alarm, that airplane mode on the phone reaches the parent's device
 * configurations, and that the reload broadcast starts the monitor. The three backend tests start
 * their own server and stop it in finally.
 */
package com.sollator.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sollator.service.vpn.ServiceVpn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import app.data.Child;
import app.database.LocalDatabase;
import app.device.DeviceEnrollment;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.task.PendingTaskManager;
import backend.BackendServer;
import database.ApiClient;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ChildProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent reload() {
        Robolectric.buildService(MonitorService.class, new Intent(app, MonitorService.class).setAction("reload_vpn")).create().startCommand(0, 1);
        return nextStarted(ServiceVpn.class);
    }

    /** The next start of the service, past the syncs and monitor starts that run beside it. */
    private Intent nextStarted(Class<?> service) {
        Intent started;
        do {
            // Each call takes one queued start off the queue; if it empties before the wanted
            // class turns up, assertNotNull fails the test instead of looping forever.
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!started.getComponent().getClassName().equals(service.getName()));
        return started;
    }

    /** This phone, linked as Leo's, beside Mia's phone; returns this phone's identifier. */
    private static String linkLeosPhoneBesideMias() throws Exception {
        // Mia's phone is linked from outside while this device is linked to a new member, Leo; the
        // identifier returned is this device's and is used to send data as Leo's phone.
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.storeHashedDeviceId(app, null);
        TestApp.signInParent();
        TestApp.linkChild("Mia", "mia-phone");
        DeviceEnrollment.linkDevice(app, ApiClient.getInstance(app).createMember("Leo", null), null);
        AppPreferences.setDeviceLinked(app, true);
        return AppPreferences.getNewDeviceIdentifier(app);
    }

    private static JSONObject application(long id, String identifier) throws Exception {
        // An app row as the child reports it, not blocked, with its identifier also used as its
        // name.
        return new JSONObject().put("id", id).put("blocked", false).put("info", new JSONObject().put("appIdentifier", identifier).put("name", identifier));
    }

    /** The child's sync, then the monitor's reload it asks for; returns the command to the VPN. */
    private Intent syncAndReload() {
        assertTrue(SynchronizerService.sync(app));
        // Idling lets the sync's posted work queue the monitor start; the monitor then runs that
        // queued intent as it was sent, action included.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(MonitorService.class, nextStarted(MonitorService.class)).create().startCommand(0, 1);
        return nextStarted(ServiceVpn.class);
    }

    @Test
    public void onlyThisPhonesBlockedAppIsCutOffAfterTheSyncAndReleasedWhenTheRuleGoes() throws Exception {
        BackendServer backend = TestApp.startBackend();
        try {
            TestApp.sendAsChild(linkLeosPhoneBesideMias(), "applications", application(501, "com.game"));
            TestApp.sendAsChild("mia-phone", "applications", application(601, "com.chat"));
            ApiClient api = ApiClient.getInstance(app);
            // Both apps are blocked on the server, yet the reload must list only "com.game", the
            // one app reported by this phone.
            api.call("PUT", "/applications/501/block", new JSONObject().put("blocked", true));
            api.call("PUT", "/applications/601/block", new JSONObject().put("blocked", true));

            Intent start = syncAndReload();
            assertEquals(ServiceVpn.Command.reload, start.getSerializableExtra("Command"));
            assertArrayEquals(new String[]{"com.game"}, start.getStringArrayExtra("package_names_to_block"));
            // The VPN is built from the reload command, and the test waits on the static
            // ServiceVpn.running flag to see it come up.
            ServiceVpn vpn = Robolectric.buildService(ServiceVpn.class, start).create().startCommand(0, 1).get();
            TestApp.waitFor(() -> ServiceVpn.running);

            // Unblocking 501 leaves nothing to block, so the next reload sends stop with an empty
            // list, delivered to the same service as start id 2.
            api.call("PUT", "/applications/501/block", new JSONObject().put("blocked", false));
            Intent stop = syncAndReload();
            assertEquals(ServiceVpn.Command.stop, stop.getSerializableExtra("Command"));
            assertEquals(0, stop.getStringArrayExtra("package_names_to_block").length);
            vpn.onStartCommand(stop, 0, 2);
            TestApp.waitFor(() -> !ServiceVpn.running);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aScheduleThatStartsLaterSetsTheReloadAlarmForItsStart() throws Exception {
        BackendServer backend = TestApp.startBackend();
        try {
            TestApp.sendAsChild(linkLeosPhoneBesideMias(), "applications", application(501, "com.game"));
            Calendar inTwoHours = Calendar.getInstance();
            inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
            // from is the time two hours ahead in ms after midnight: at 10:15 now it is (12 × 60 +
            // 15) × 60000 = 44100000. toTime adds an hour and wraps at 86400000, so a start at
            // 23:30 gives 88200000 % 86400000 = 1800000, that is 00:30.
            long from = (inTwoHours.get(Calendar.HOUR_OF_DAY) * 60L + inTwoHours.get(Calendar.MINUTE)) * 60000;
            ApiClient api = ApiClient.getInstance(app);
            JSONObject homework = api.call("POST", "/blockSchedules", new JSONObject().put("name", "Homework")
                    .put("fromTime", from).put("toTime", (from + 3600000) % 86400000).put("monday", true).put("tuesday", true)
                    .put("wednesday", true).put("thursday", true).put("friday", true).put("saturday", true).put("sunday", true));
            // blockedRange is a JSON array sent as a string, naming the schedule's id, which is
            // itself a string.
            api.call("PUT", "/applications/501/block", new JSONObject().put("blockedRange",
                    new JSONArray().put(new JSONObject().put("blockScheduleId", String.valueOf(homework.getLong("id")))).toString()));

            // The schedule is not active yet, so the reload sends stop. The alarm must fall on the
            // schedule's start minute and at most two hours ahead, which rules out the same minute
            // on the next day; since from drops the seconds, the alarm lands a little under two
            // hours away.
            assertEquals(ServiceVpn.Command.stop, syncAndReload().getSerializableExtra("Command"));
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(inTwoHours.get(Calendar.HOUR_OF_DAY) * 60 + inTwoHours.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 2 * 3600000);
            // Cancelling the reload alarm must leave none scheduled.
            PendingTaskManager.cancelReloadAlarm(app);
            assertNull(alarms.getNextScheduledAlarm());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void turningAirplaneModeOnReachesTheParentsDeviceConfiguration() throws Exception {
        BackendServer backend = TestApp.startBackend();
        try {
            AppUtils.storeHashedDeviceId(app, null);
            TestApp.signInParent();
            Child leo = ApiClient.getInstance(app).createMember("Leo", null);
            DeviceEnrollment.linkDevice(app, leo, null);
            AppPreferences.setDeviceLinked(app, true);
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
            MonitorService monitor = Robolectric.buildService(MonitorService.class).create().get();
            // Airplane mode is switched on before the monitor is created; the loop then syncs up
            // to 100 times, 50 ms apart, about five seconds in all, until the backend has an
            // AirplaneMode row.
            for (int i = 0; i < 100 && configuration(backend, "AirplaneMode").isEmpty(); i++) {
                assertTrue(SynchronizerService.sync(app));
                Thread.sleep(50);
            }
            assertEquals("Enabled", configuration(backend, "AirplaneMode"));
            // One more sync brings the row back into the local database under the account's newest
            // device, the last in its list.
            assertTrue(SynchronizerService.sync(app));
            List<JSONObject> devices = backend.account("ana@example.com").devices;
            long deviceId = devices.get(devices.size() - 1).getLong("id");
            assertEquals("Enabled", LocalDatabase.getDeviceConfiguration(app, deviceId, "AirplaneMode").value);
            monitor.onDestroy();
        } finally {
            backend.stop();
        }
    }

    /**
     * Returns the value of the first deviceConfigurations row with the given key, or "" if there
     * is none; the polling loop reads "" as not reported yet.
     */
    private static String configuration(BackendServer backend, String key) {
        for (JSONObject row : backend.account("ana@example.com").rows("deviceConfigurations")) {
            if (key.equals(row.optString("key"))) return row.optString("value");
        }
        return "";
    }

    @Test
    public void theScheduleAlarmReloadsTheMonitorOnALinkedChildDevice() {
        // With running mode 1 and the device marked linked, a "reload_vpn" broadcast sent to this
        // package must start MonitorService with that same action once the main looper delivers
        // it; no backend is started here.
        AppPreferences.setRunningMode(app, 1);
        AppPreferences.setDeviceLinked(app, true);
        app.sendBroadcast(new Intent("reload_vpn").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reload_vpn", nextStarted(MonitorService.class).getAction());
    }
}
