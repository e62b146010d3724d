/*
 * Robolectric tests that write records through LocalDatabase's static save and insert methods and
 * read them back. They check that fields survive the round trip and that clearAllTables empties
 * every synced table and resets the sync time. They also check that the shared open counter ends
 * at zero, meaning every method closed each database it opened. Each test starts from a new
 * DatabaseHelper, and the count helper opens and closes the database itself so that balance holds.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.connection.ConnectionType;
import app.data.AppInfo;
import app.data.WaypointRecord;
import app.data.ApplicationRecord;
import app.data.Child;
import app.data.LocationRecord;
import app.data.DeviceConfigurationRecord;
import app.data.ApplicationUseRecord;
import app.data.BlockScheduleRecord;
import app.data.model.DeviceRecord;
import app.data.model.BatteryUsageRecord;
import app.payload.RequestRecord;
import datausage.ApplicationDataUsage;
import model.NotificationRecord;
import rules.RuleRecord;
import usage.DataUsageSnapshot;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clearing the cached helper makes the next open build a new one instead of reusing the
     * instance left over from an earlier test.
     */
    @org.junit.Before
    public void freshDatabase() {
        DatabaseHelper.instance = null;
    }

    /**
     * Builds a child of account 7 whose username and email are derived from the lower-cased name,
     * so "Bo" gives the username "bo".
     */
    private static Child child(long id, String name) {
        Child child = new Child();
        child.id = id;
        child.accountId = 7;
        child.name = name;
        child.username = name.toLowerCase();
        child.email = name.toLowerCase() + "@example.com";
        child.creationTime = "2026-12-01T10:00:00Z";
        return child;
    }

    /**
     * Builds a device for a member with identifier "dev-" plus its id, blocked set and a limit
     * hour of 3, so reads can check the boxed Boolean and Integer columns.
     */
    private static DeviceRecord device(long id, long memberId, String name) {
        DeviceRecord device = new DeviceRecord();
        device.id = id;
        device.memberId = memberId;
        device.userAgentId = 1;
        device.userAgentPlatform = "android";
        device.userAgentProduct = "phone";
        device.userAgentVersion = "14";
        device.creationTime = "2026-12-01T10:00:00Z";
        device.lastModificationTime = "2026-12-01T10:00:00Z";
        device.deviceIdentifier = "dev-" + id;
        device.name = name;
        device.os = "Android";
        device.blocked = true;
        device.blockedLimitHour = 3;
        return device;
    }

    /**
     * Opens and closes the database around a single COUNT(*) query so the open counter stays
     * balanced for the final assertions.
     */
    private int count(String table) {
        LocalDatabase.openDatabase(context);
        Cursor cursor = LocalDatabase.database.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        LocalDatabase.closeDatabase();
        return count;
    }

    @Test
    public void syncedFamilyDataReadsBackAndIsWipedByClearAllTables() throws Exception {
        // Three devices span two members: devices 10 and 11 belong to member 1, so looking up
        // device 11 must find that member.
        assertTrue(LocalDatabase.saveMembers(context, Arrays.asList(child(1, "Ana"), child(2, "Bo"))));
        assertTrue(LocalDatabase.saveDevices(context, Arrays.asList(device(10, 1, "Phone"), device(11, 1, "Tablet"), device(12, 2, "Phone"))));
        assertEquals("Ana", LocalDatabase.getMemberByDeviceId(11, context).name);
        DeviceRecord tablet = LocalDatabase.getDevice(context, 11);
        assertEquals("Tablet", tablet.name);
        // blocked and blockedLimitHour come back boxed, so equality is checked against
        // Boolean.TRUE and an Integer 3.
        assertEquals(Boolean.TRUE, tablet.blocked);
        assertEquals(Integer.valueOf(3), tablet.blockedLimitHour);
        assertEquals(Long.valueOf(12), LocalDatabase.getDeviceIdByIdentifier(context, "dev-12"));
        assertEquals(3, LocalDatabase.getMemberDevices(context).size());

        DeviceConfigurationRecord setting = new DeviceConfigurationRecord();
        setting.id = 20;
        setting.deviceId = 10;
        setting.key = "AutoTimeZone";
        setting.value = "Enabled";
        setting.lastModificationTime = "2026-12-01T10:00:00Z";
        LocalDatabase.saveDeviceConfigurations(context, Collections.singletonList(setting));
        assertEquals("Enabled", LocalDatabase.getDeviceConfiguration(context, 10, "AutoTimeZone").value);
        // A key never saved for the device gives null rather than an empty record.
        assertNull(LocalDatabase.getDeviceConfiguration(context, 10, "BlockWeb"));

        LocationRecord location = new LocationRecord();
        location.id = 30;
        location.deviceId = 10;
        location.type = 5;
        location.latitude = 41.38;
        location.longitude = 2.17;
        location.accuracy = 12.5f;
        location.creationTime = "2026-12-01T10:00:00Z";
        location.locationTime = "2026-12-01T09:59:00Z";
        LocalDatabase.saveLocations(context, Collections.singletonList(location));
        LocationRecord last = LocalDatabase.getLastLocation(context, 10);
        assertEquals(5, last.type);
        // The latitude is compared with a tolerance because it round-trips as a double.
        assertEquals(41.38, last.latitude, 1e-9);
        assertEquals("2026-12-01T09:59:00Z", last.locationTime);

        WaypointRecord place = new WaypointRecord();
        place.id = 40;
        place.accountId = 7;
        place.name = "School";
        place.address = "Main St 1";
        place.radius = 150;
        place.creationTime = "2026-12-01T10:00:00Z";
        place.lastModificationTime = "2026-12-01T10:00:00Z";
        LocalDatabase.saveWaypoints(context, Collections.singletonList(place));
        assertEquals("School", LocalDatabase.getWaypoints(context).get(0).name);
        assertEquals(150, LocalDatabase.getWaypoint(context, 40).radius);

        ApplicationRecord app = new ApplicationRecord();
        app.id = 50;
        app.deviceId = 10;
        app.blocked = true;
        app.creationTime = "2026-12-01T10:00:00Z";
        app.lastModificationTime = "2026-12-01T10:00:00Z";
        app.info = new AppInfo();
        app.info.appIdentifier = "com.game";
        app.info.name = "Game";
        LocalDatabase.saveApplications(context, Collections.singletonList(app));
        assertEquals("Game", LocalDatabase.getApplicationById(context, 50).info.name);
        // "com.gam" is only a prefix of the saved identifier "com.game"; the test expects nothing
        // to be deleted, which leaves one blocked app for device 10.
        LocalDatabase.deleteApplicationsByIdentifier(context, "com.gam");
        assertEquals(1, LocalDatabase.getBlockedApplications(10, context).size());
        ApplicationUseRecord use = new ApplicationUseRecord();
        use.id = 51;
        use.applicationId = 50;
        use.creationTime = "2026-12-01T10:00:00Z";
        use.fromDate = "2026-12-01T10:00:00Z";
        use.thruDate = "2026-12-01T10:05:00Z";
        LocalDatabase.saveApplicationUses(context, Collections.singletonList(use));
        assertEquals(1, count("ApplicationUse"));

        BlockScheduleRecord schedule = new BlockScheduleRecord();
        schedule.id = 60L;
        schedule.accountId = 7;
        schedule.name = "Bed time";
        // 21 × 3,600,000 ms is 21:00 and 7 × 3,600,000 ms is 07:00, so the schedule spans
        // midnight; toTime must read back unchanged even though it is smaller than fromTime.
        schedule.fromTime = 21 * 3600000L;
        schedule.toTime = 7 * 3600000L;
        schedule.monday = true;
        schedule.sunday = true;
        schedule.creationTime = "2026-12-01T10:00:00Z";
        LocalDatabase.saveBlockSchedules(context, Collections.singletonList(schedule));
        BlockScheduleRecord savedSchedule = LocalDatabase.getBlockSchedules(context).get(0);
        assertEquals("Bed time", savedSchedule.name);
        assertEquals(7 * 3600000L, savedSchedule.toTime);
        // Days never set, such as Tuesday, must read back false.
        assertTrue(savedSchedule.sunday);
        assertFalse(savedSchedule.tuesday);

        NotificationRecord notification = new NotificationRecord();
        notification.deviceId = 10;
        notification.resourceId = 30;
        notification.type = "emergency";
        notification.eventTime = 1764583140000L;
        notification.info = new JSONObject().put("name", "Ana");
        // id, read, pinned and archived are left unset, so the query below finds the row only if a
        // new notification is stored with Read 0 and Pinned '0'.
        assertTrue(LocalDatabase.insertNotification(context, notification));
        LocalDatabase.openDatabase(context);
        // The test opens and closes the database itself around this raw cursor so the open counter
        // stays balanced.
        Cursor cursor = LocalDatabase.database.query("Notification", LocalDatabase.notificationColumns, "Read = 0 AND Pinned = '0'", null, null, null, null);
        assertTrue(cursor.moveToNext());
        NotificationRecord read = LocalDatabase.readNotification(cursor);
        cursor.close();
        LocalDatabase.closeDatabase();
        assertEquals("emergency", read.type);
        // The info JSON comes back as an object, so its fields can be read again.
        assertEquals("Ana", read.info.getString("name"));

        RuleRecord rule = new RuleRecord();
        rule.id = 70;
        rule.key = "BLOCK_DATA";
        rule.severity = "high";
        rule.action = new JSONObject().put("blockData", "All");
        rule.creationTime = "2026-12-01T10:00:00Z";
        LocalDatabase.insertRule(context, rule);
        // The rule's action JSON must survive storage and be parsed back into an object.
        assertEquals("All", LocalDatabase.getRule(context, 70).action.getString("blockData"));

        BatteryUsageRecord battery = new BatteryUsageRecord();
        battery.id = 80L;
        battery.deviceId = 10L;
        battery.value = 64;
        battery.charging = true;
        battery.creationTime = "2026-12-01T10:00:00Z";
        assertTrue(LocalDatabase.insertBatteryUsage(context, battery));

        // Queues a request for "/locations" with a JSON parameter; the test expects getRequest to
        // return it with method 2 and the parameter intact.
        assertTrue(LocalDatabase.insertRequest(context, 1, "/locations", new JSONObject().put("id", 30), false, null));
        RequestRecord request = LocalDatabase.getRequest(context, new String[]{"a%", "b%", "c%"});
        assertEquals("/locations", request.path);
        assertEquals(2, request.method);
        assertEquals(30, request.parameter.getInt("id"));

        // The id is taken from the row read back, because the record inserted above never had one
        // set.
        assertTrue(LocalDatabase.deleteNotificationById(context, read.id));
        assertEquals(0, count("Notification"));

        // clearAllTables must empty every table filled above and reset the sync time; Notification
        // is already empty after the delete, so it is not checked here.
        LocalDatabase.clearAllTables(context);
        for (String table : new String[]{"Member", "Device", "DeviceConfiguration", "Location", "Waypoint", "Application", "ApplicationUse", "BlockSchedule", "Rule", "BatteryUsage", "RequestQueue"}) {
            assertEquals(table, 0, count(table));
        }
        assertNull(LocalDatabase.getSyncTime(context));
        // Zero means every open in this test, including those inside LocalDatabase, was matched by
        // a close.
        assertEquals(0, LocalDatabase.openCount.get());
    }

    @Test
    public void updateMemberClosesWhatItOpens() {
        LocalDatabase.saveMembers(context, Collections.singletonList(child(1, "Ana")));
        Child renamed = child(1, "Anna");
        // Renaming member 1 must report success and leave no database open behind it.
        assertTrue(LocalDatabase.updateMember(context, renamed));
        assertEquals(0, LocalDatabase.openCount.get());
    }

    @Test
    public void tetheringSnapshotsReadBack() {
        // The connection type is stored by its display name, and reading by that name must map
        // back to the TETHERING constant.
        LocalDatabase.insertDeviceDataUsageSnapshot(context, "2026-12-01T10:00:00Z", "2026-12-01T11:00:00Z", 100L, 20L, ConnectionType.TETHERING.getDisplayName(), null);
        DataUsageSnapshot device = LocalDatabase.getDeviceDataUsageSnapshot(context, ConnectionType.TETHERING.getDisplayName(), null);
        assertEquals(ConnectionType.TETHERING, device.source);

        ApplicationDataUsage usage = new ApplicationDataUsage();
        usage.appIdentifier = "com.game";
        usage.fromTime = "2026-12-01T10:00:00Z";
        usage.toTime = "2026-12-01T11:00:00Z";
        usage.downloaded = 5L;
        usage.uploaded = 1L;
        usage.downloadedBackground = 0L;
        usage.uploadedBackground = 0L;
        usage.source = ConnectionType.TETHERING;
        // The per-app snapshot's source must also round-trip through storage as TETHERING.
        LocalDatabase.insertApplicationDataUsageSnapshot(context, usage);
        List<ApplicationDataUsage> snapshots = LocalDatabase.getApplicationDataUsageSnapshots(context);
        assertEquals(ConnectionType.TETHERING, snapshots.get(0).source);
    }
}
