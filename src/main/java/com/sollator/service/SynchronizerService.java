/*
 * Runs every start on one worker thread: either a logout, or an optional purchase queueing
 * followed by a full sync; the service then stops for that start id. sync first drains the local
 * request queue, deleting each request only after its call returns, then fetches /sync with the
 * stored since time. Each non-empty collection in the response is mapped into row classes by
 * reflection, saved, and announced with the broadcast paired with it in KINDS. The new sync time
 * is stored last, so a failure anywhere leaves the same since for the next attempt.
 */
package com.sollator.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.MainActivity;
import com.sollator.controller.applock.BlockScheduleChangedReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.data.WaypointRecord;
import app.data.CallRecord;
import app.data.ApplicationRecord;
import app.data.Child;
import app.data.LocationRecord;
import app.data.DeviceConfigurationRecord;
import app.data.ApplicationUseRecord;
import app.data.BlockScheduleRecord;
import app.data.WebActivityRecord;
import app.data.model.DeviceRecord;
import app.data.model.BatteryUsageRecord;
import app.database.LocalDatabase;
import app.device.DeviceEnrollment;
import app.location.AppPreferences;
import app.payload.RequestRecord;
import database.ApiClient;
import database.ApiException;
import model.NotificationRecord;
import rules.RuleRecord;

/**
 * Synchronizes with the backend: sends the queued requests, oldest first, then downloads what
 * changed since the last sync into LocalDatabase and tells the screens. Also logs out
 * (action_logout).
 */
public class SynchronizerService extends Service {
    /** HTTP methods by the one-based method of a queued request. */
    public static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "PATCH"};

    /**
     * Pairs each response key with the local broadcast sent after its rows are saved, and fixes
     * the order in which they are saved. batteryUsages is handled by save's default branch, so a
     * key added here needs its own case in save.
     */
    private static final String[][] KINDS = {
        {"members", "member_synchronized"},
        {"devices", "device_synchronized"},
        {"deviceConfigurations", "device_configuration_synchronized"},
        {"locations", "location_synchronized"},
        {"waypoints", "waypoint_synchronized"},
        {"applications", "application_synchronized"},
        {"applicationUses", "application_use_synchronized"},
        {"webActivities", "web_activity_synchronized"},
        {"callLogs", "call_logs_synchronized"},
        {"blockSchedules", "block_schedule_synchronized"},
        {"notifications", "new_notification"},
        {"rules", "rule_synchronized"},
        {"batteryUsages", "battery_usage_synchronized"},
    };

    /**
     * A single thread, so syncs and logouts from several starts never overlap and run in the order
     * they arrive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Asks for an action_sync run. Every action other than logout ends in a sync.
     */
    public static void startSync(Context context, String source) {
        Intent intent = new Intent(context, SynchronizerService.class);
        intent.setAction("action_sync");
        intent.putExtra("extra_sync_source", source);
        startServiceSafely(context, intent);
    }

    /**
     * Passes on an intent the caller built, for example with action_logout or
     * action_send_purchase.
     */
    public static void start(Context context, Intent intent) {
        startServiceSafely(context, intent);
    }

    /** Starting a service from the background can be refused; the sync then waits for the next start. */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The work runs off the main thread because sync makes blocking network calls.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A null intent, as after a restart, is handled as a plain sync.
                String action = intent == null ? null : intent.getAction();
                try {
                    if ("action_logout".equals(action)) {
                        logout(intent.getBooleanExtra("intent_logout_delete_device", false));
                    } else {
                        if ("action_send_purchase".equals(action)) {
                            queuePurchase(SynchronizerService.this);
                        }
                        sync(SynchronizerService.this);
                    }
                } finally {
                    // Stops only for this start id, so a start queued in the meantime keeps the
                    // service alive until its own task ends.
                    stopSelf(startId);
                }
            }
        });
        // Not sticky, so a sync that was killed is not redone until the next start.
        return START_NOT_STICKY;
    }

    /**
     * Local data is wiped even when the unlink call fails; that failure is only logged.
     */
    public final void logout(boolean deleteDevice) {
        if (deleteDevice) {
            try {
                ApiClient.getInstance(this).call("POST", "/devices/unlink",
                        new JSONObject().put("identifier", AppPreferences.getNewDeviceIdentifier(this)));
            } catch (ApiException | JSONException e) {
                e.printStackTrace();
            }
        }
        // Tables and enrollment preferences are cleared before the screens are closed and
        // MainActivity opens in a fresh task, so it comes up with no account.
        LocalDatabase.clearAllTables(this);
        DeviceEnrollment.clearPreferences(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent_close_all_activities"));
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Queues the saved store purchase for the backend, which raises the plan. */
    public static void queuePurchase(Context context) {
        try {
            // Queued with method 1, which sync maps to the first entry of METHODS. The purchase
            // JSON saved in AppPreferences is the body. If that JSON does not parse, nothing is
            // queued.
            LocalDatabase.insertRequest(context, 1, "/purchases", new JSONObject(AppPreferences.getPurchase(context)), false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends the queue, then downloads and stores what changed. Returns false when the backend could not be reached. */
    public static synchronized boolean sync(Context context) {
        // Returns before any network work when there is no access token. The method is static
        // synchronized, so a call from another thread waits while a sync is running.
        if (AppPreferences.getAccessToken(context).isEmpty()) {
            return false;
        }
        ApiClient api = ApiClient.getInstance(context);
        try {
            // Takes the next queued request each time until none is left. A request is deleted
            // only after its call returns, so a failing call ends the sync and is retried first
            // next time, keeping the queue's order.
            for (RequestRecord request; (request = LocalDatabase.getRequest(context, new String[]{"", "", ""})) != null; ) {
                // method is one-based: 1 maps to GET, 2 to POST and 5 to PATCH.
                api.call(METHODS[request.method - 1], request.path, request.parameter);
                LocalDatabase.deleteRequest(context, request.id);
            }
            // null until the first successful sync, which then fetches everything.
            String since = LocalDatabase.getSyncTime(context);
            // Calls /sync alone the first time and /sync?since=<stored time> afterwards.
            JSONObject changes = api.call("GET", "/sync" + (since == null ? "" : "?since=" + since), null);
            boolean rulesStored = false;
            for (String[] kind : KINDS) {
                JSONArray rows = changes.optJSONArray(kind[0]);
                // Absent or empty collections are neither saved nor broadcast.
                if (rows != null && rows.length() > 0) {
                    save(context, kind[0], rows);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(kind[1]));
                    // Only applications and block schedules change what is blocked, so only they
                    // trigger a reload.
                    rulesStored |= kind[0].equals("applications") || kind[0].equals("blockSchedules");
                }
            }
            if (rulesStored) {
                // On a linked child's phone the receiver reloads the app blocking.
                context.sendBroadcast(new Intent(context, BlockScheduleChangedReceiver.class).setAction("reload_vpn"));
            }
            // plan is optional in the response.
            if (changes.has("plan")) {
                AppPreferences.setPlan(context, changes.getJSONObject("plan"));
            }
            // Stored only after everything above has succeeded, so an earlier exception leaves the
            // old since in place. A missing time throws JSONException, and sync then returns
            // false.
            LocalDatabase.updateSyncTime(context, changes.getString("time"));
            // A null since means this was the first sync, so screens waiting for it are told
            // exactly once.
            if (since == null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("initial_sync_done"));
            }
            return true;
        } catch (ApiException | JSONException | ReflectiveOperationException e) {
            // Requests already sent stay deleted even when a later step fails.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Dispatches on the KINDS key. Any key without a case falls to the default branch, which reads
     * its rows as battery usage.
     */
    private static void save(Context context, String kind, JSONArray rows) throws JSONException, ReflectiveOperationException {
        switch (kind) {
            case "members": LocalDatabase.saveMembers(context, read(rows, Child.class)); break;
            case "devices": LocalDatabase.saveDevices(context, read(rows, DeviceRecord.class)); break;
            case "deviceConfigurations":
                // Existing rows with a negative Id for the same device and key are removed first,
                // so they do not remain beside the server's row.
                List<DeviceConfigurationRecord> settings = read(rows, DeviceConfigurationRecord.class);
                // The raw delete uses the shared database handle, so it is opened here and closed
                // again before saveDeviceConfigurations runs.
                LocalDatabase.openDatabase(context);
                for (DeviceConfigurationRecord setting : settings) {
                    LocalDatabase.database.delete("DeviceConfiguration", "Id < 0 AND DeviceId = ? AND Key = ?",
                            new String[]{String.valueOf(setting.deviceId), setting.key});
                }
                LocalDatabase.closeDatabase();
                LocalDatabase.saveDeviceConfigurations(context, settings);
                break;
            case "locations": LocalDatabase.saveLocations(context, read(rows, LocationRecord.class)); break;
            case "waypoints": LocalDatabase.saveWaypoints(context, read(rows, WaypointRecord.class)); break;
            case "applications": LocalDatabase.saveApplications(context, read(rows, ApplicationRecord.class)); break;
            case "applicationUses": LocalDatabase.saveApplicationUses(context, read(rows, ApplicationUseRecord.class)); break;
            case "webActivities": LocalDatabase.saveWebActivities(context, read(rows, WebActivityRecord.class)); break;
            case "callLogs": LocalDatabase.saveCallLogs(context, read(rows, CallRecord.class)); break;
            case "blockSchedules": LocalDatabase.saveBlockSchedules(context, read(rows, BlockScheduleRecord.class)); break;
            case "notifications":
                // Notifications are always inserted, never updated.
                for (NotificationRecord notification : read(rows, NotificationRecord.class)) {
                    LocalDatabase.insertNotification(context, notification);
                }
                break;
            case "rules":
                for (RuleRecord rule : read(rows, RuleRecord.class)) {
                    // Tries an update first and inserts only when updateRule returns false.
                    if (!LocalDatabase.updateRule(context, rule)) {
                        LocalDatabase.insertRule(context, rule);
                    }
                }
                break;
            default:
                for (BatteryUsageRecord battery : read(rows, BatteryUsageRecord.class)) {
                    // Keeps one battery row per device: the old row is deleted before the new one
                    // is inserted.
                    LocalDatabase.deleteBatteryUsage(context, battery.deviceId);
                    LocalDatabase.insertBatteryUsage(context, battery);
                }
                break;
        }
    }

    /** Reads JSON rows into row objects whose public fields carry the same names. */
    public static <T> List<T> read(JSONArray rows, Class<T> type) throws JSONException, ReflectiveOperationException {
        // Rows are read in order. One bad row throws, and the whole list is lost.
        List<T> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(read(rows.getJSONObject(i), type));
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T read(JSONObject json, Class<T> type) throws JSONException, ReflectiveOperationException {
        // The type needs a public no-argument constructor; otherwise getConstructor throws
        // NoSuchMethodException.
        T row = type.getConstructor().newInstance();
        // Only public fields are filled, inherited ones included. Every other field keeps its
        // constructor default.
        for (Field field : type.getFields()) {
            String name = field.getName();
            // Static fields, missing keys and JSON nulls are skipped, so those fields keep their
            // defaults.
            if (Modifier.isStatic(field.getModifiers()) || !json.has(name) || json.isNull(name)) {
                continue;
            }
            Class<?> t = field.getType();
            Object value;
            if (t == long.class || t == Long.class) {
                value = json.getLong(name);
            } else if (t == int.class || t == Integer.class) {
                value = json.getInt(name);
            } else if (t == double.class || t == Double.class) {
                value = json.getDouble(name);
            } else if (t == float.class || t == Float.class) {
                // A float is read as a double and then narrowed.
                value = (float) json.getDouble(name);
            } else if (t == boolean.class || t == Boolean.class) {
                value = json.getBoolean(name);
            } else if (t == String.class) {
                value = json.getString(name);
            } else if (t == byte[].class) {
                // byte[] fields are read as Base64 text without line breaks.
                value = Base64.decode(json.getString(name), Base64.NO_WRAP);
            } else if (t == JSONObject.class) {
                value = json.getJSONObject(name);
            } else if (t.isEnum()) {
                // The JSON string must match a constant name exactly, including case; otherwise
                // valueOf throws IllegalArgumentException.
                value = Enum.valueOf((Class<Enum>) t, json.getString(name));
            } else {
                // Any other type is read from a nested JSON object, recursively, by the same
                // rules.
                value = read(json.getJSONObject(name), t);
            }
            // For primitive fields, set unboxes the value.
            field.set(row, value);
        }
        return row;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }
}
