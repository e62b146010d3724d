package com.sollator.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sollator.service.vpn.ServiceVpn;
import com.sollator.service.vpn.ServiceVpn$Command;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.data.AppInfo;
import app.data.Child;
import app.data.ChannelInfo;
import app.database.DatabaseHelper;
import app.database.LocalDatabase;
import app.device.DeviceEnrollment;
import app.location.AppPreferences;
import app.location.AppUtils;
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
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!started.getComponent().getClassName().equals(service.getName()));
        return started;
    }

    @Test
    public void aBlockedAppIsCutOffAndReleasedWhenTheRuleGoes() throws Exception {
        DatabaseHelper.instance = null;
        ChannelInfo game = new ChannelInfo();
        game.id = 501;
        game.blocked = true;
        game.creationTime = game.lastModificationTime = "2026-12-01T10:00:00Z";
        game.info = new AppInfo();
        game.info.appIdentifier = "com.game";
        game.info.name = "Game";
        LocalDatabase.insertApplication(app, game);

        Intent start = reload();
        assertEquals(ServiceVpn$Command.reload, start.getSerializableExtra("Command"));
        assertArrayEquals(new String[]{"com.game"}, start.getStringArrayExtra("package_names_to_block"));
        ServiceVpn vpn = Robolectric.buildService(ServiceVpn.class, start).create().startCommand(0, 1).get();
        TestApp.waitFor(() -> ServiceVpn.running);

        game.blocked = false;
        LocalDatabase.updateApplication(app, game);
        Intent stop = reload();
        assertEquals(ServiceVpn$Command.stop, stop.getSerializableExtra("Command"));
        assertEquals(0, stop.getStringArrayExtra("package_names_to_block").length);
        vpn.onStartCommand(stop, 0, 2);
        TestApp.waitFor(() -> !ServiceVpn.running);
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
            for (int i = 0; i < 100 && configuration(backend, "AirplaneMode").isEmpty(); i++) {
                assertTrue(SynchronizerService.sync(app));
                Thread.sleep(50);
            }
            assertEquals("Enabled", configuration(backend, "AirplaneMode"));
            assertTrue(SynchronizerService.sync(app));
            List<JSONObject> devices = backend.account("ana@example.com").devices;
            long deviceId = devices.get(devices.size() - 1).getLong("id");
            assertEquals("Enabled", LocalDatabase.getDeviceConfiguration(app, deviceId, "AirplaneMode").value);
            monitor.onDestroy();
        } finally {
            backend.stop();
        }
    }

    private static String configuration(BackendServer backend, String key) {
        for (JSONObject row : backend.account("ana@example.com").rows("deviceConfigurations")) {
            if (key.equals(row.optString("key"))) return row.optString("value");
        }
        return "";
    }

    @Test
    public void theScheduleAlarmReloadsTheMonitorOnALinkedChildDevice() {
        AppPreferences.setRunningMode(app, 1);
        AppPreferences.setDeviceLinked(app, true);
        app.sendBroadcast(new Intent("reload_vpn").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reload_vpn", nextStarted(MonitorService.class).getAction());
    }
}
