package com.sollator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.MainActivity;
import com.sollator.activity.WelcomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.database.LocalDatabase;
import app.device.SyncManager;
import app.location.AppPreferences;
import app.location.AppUtils;
import backend.BackendServer;
import database.ApiClient;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private long childDeviceId;

    /** A parent's device, and a child's device that the backend knows as "child-phone". */
    @Before
    public void familyWithAChildDevice() throws Exception {
        backend = TestApp.startBackend();
        ApiClient api = ApiClient.getInstance(app);
        TestApp.signInParent();
        childDeviceId = TestApp.linkChild("Leo", "child-phone").getLong("id");
        AppUtils.resetState(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void runService(Intent intent) throws InterruptedException {
        SynchronizerService service = Robolectric.buildService(SynchronizerService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        TestApp.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void childDataArrivesOnTheParentsSync() throws Exception {
        final List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        for (String action : new String[]{"location_synchronized", "application_use_synchronized", "web_activity_synchronized", "new_notification", "initial_sync_done"}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
        TestApp.sendAsChild("child-phone", "locations", new JSONObject().put("type", 2).put("latitude", 41.38).put("longitude", 2.17)
                .put("accuracy", 10).put("locationTime", "2026-12-15T10:00:00Z"));
        TestApp.sendAsChild("child-phone", "applications", new JSONObject().put("id", 500).put("blocked", false)
                .put("info", new JSONObject().put("appIdentifier", "com.game").put("name", "Game")));
        TestApp.sendAsChild("child-phone", "applicationUses", new JSONObject().put("applicationId", 500)
                .put("fromDate", "2026-12-15T10:00:00Z").put("thruDate", "2026-12-15T10:20:00Z"));
        TestApp.sendAsChild("child-phone", "webActivities", new JSONObject().put("applicationId", 500).put("url", "https://news.example/a")
                .put("title", "News").put("domain", "news.example").put("faviconUrl", "https://news.example/favicon.ico").put("blocked", false));
        TestApp.sendAsChild("child-phone", "notifications", new JSONObject().put("type", "app_installed").put("resourceId", 500)
                .put("eventTime", 1765792800000L).put("info", new JSONObject().put("name", "Game")));

        runService(new Intent(app, SynchronizerService.class).setAction("action_sync"));
        TestApp.waitFor(() -> heard.size() == 5);

        assertEquals(2, LocalDatabase.getLastLocation(app, childDeviceId).type);
        assertEquals("Game", LocalDatabase.getApplicationById(app, 500).info.name);
        assertEquals("Leo", LocalDatabase.getMemberByDeviceId(childDeviceId, app).name);
        LocalDatabase.openDatabase(app);
        android.database.Cursor uses = LocalDatabase.database.rawQuery("SELECT COUNT(*) FROM ApplicationUse WHERE ApplicationId = 500", null);
        uses.moveToFirst();
        assertEquals(1, uses.getInt(0));
        uses.close();
        android.database.Cursor web = LocalDatabase.database.rawQuery("SELECT Title FROM WebActivity WHERE DeviceId = ?", new String[]{String.valueOf(childDeviceId)});
        assertTrue(web.moveToFirst());
        assertEquals("News", web.getString(0));
        web.close();
        LocalDatabase.closeDatabase();
        assertTrue(heard.contains("new_notification"));
        assertTrue(heard.contains("initial_sync_done"));
    }

    @Test
    public void aParentSettingIsQueuedThenHeldByTheBackend() throws Exception {
        runService(new Intent(app, SynchronizerService.class).setAction("action_sync"));
        SyncManager.updateDeviceSetting(app, childDeviceId, "BlockWeb", "Enabled", true);
        assertEquals("Enabled", LocalDatabase.getDeviceConfiguration(app, childDeviceId, "BlockWeb").value);
        assertEquals(1, LocalDatabase.getRequests(app, "/devices/" + childDeviceId + "/configurations", true).size());

        runService(shadowOf(app).getNextStartedService());
        assertTrue(LocalDatabase.getRequests(app, "/devices/" + childDeviceId + "/configurations", true).isEmpty());
        JSONObject held = backend.account("ana@example.com").rows("deviceConfigurations").get(0);
        assertEquals("Enabled", held.getString("value"));
        assertEquals(held.getLong("id"), LocalDatabase.getDeviceConfiguration(app, childDeviceId, "BlockWeb").id);
    }

    @Test
    public void logoutClearsTheSessionAndTheNextLaunchWelcomes() throws Exception {
        runService(new Intent(app, SynchronizerService.class).setAction("action_sync"));
        assertFalse(LocalDatabase.getMemberDevices(app).isEmpty());

        runService(new Intent(app, SynchronizerService.class).setAction("action_logout").putExtra("intent_logout_delete_device", false));
        assertTrue(AppPreferences.getAccessToken(app).isEmpty());
        assertFalse(AppPreferences.isDeviceLinked(app));
        assertTrue(LocalDatabase.getMemberDevices(app).isEmpty());
        assertNull(LocalDatabase.getSyncTime(app));

        MainActivity launch = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
