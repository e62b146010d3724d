package com.sollator.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sollator.service.vpn.ServiceVpn;
import com.sollator.service.vpn.ServiceVpn$Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppInfo;
import app.data.ChannelInfo;
import app.database.DatabaseHelper;
import app.database.LocalDatabase;
import app.location.AppPreferences;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ChildProtectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent reload() {
        Robolectric.buildService(MonitorService.class, new Intent(app, MonitorService.class).setAction("reload_vpn")).create().startCommand(0, 1);
        Intent vpn = shadowOf(app).getNextStartedService();
        assertEquals(ServiceVpn.class.getName(), vpn.getComponent().getClassName());
        return vpn;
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
    public void theScheduleAlarmReloadsTheMonitorOnALinkedChildDevice() {
        AppPreferences.setRunningMode(app, 1);
        AppPreferences.setDeviceLinked(app, true);
        app.sendBroadcast(new Intent("reload_vpn").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), monitor.getComponent().getClassName());
        assertEquals("reload_vpn", monitor.getAction());
    }
}
