/*
 * Keeps local data and the backend in step. Each change is written to LocalDatabase where needed,
 * then queued as a request through queue, and then SynchronizerService.startSync is called with a
 * short reason string. The local write comes first, so the local row is already updated even if
 * queueing or the sync fails.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sollator.service.SynchronizerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;

import app.data.DeviceConfigurationRecord;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.location.AppPreferences;
import app.location.PreferenceStore;
import ntp.NtpClock;

/**
 * Keeps the app's data in step with the backend: changes made here are stored locally, queued for
 * the backend and sent by the next sync.
 */
public class SyncManager {

    /** Remembers the installed version, so a new version is seen once. */
    public static void handleAppUpdate(Context context) {
        try {
            // getLongVersionCode needs API 28; if the lookup of the app's own package fails, the
            // stored version is left unchanged.
            long version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            PreferenceStore.putPreference(context, "appVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a child device's setting here and on the backend. A new setting has a temporary
     * negative id until the sync brings the backend's row.
     */
    public static void updateDeviceSetting(Context context, long deviceId, String key, String value, boolean showNotification) {
        DeviceConfigurationRecord setting = LocalDatabase.getDeviceConfiguration(context, deviceId, key);
        boolean exists = setting != null;
        if (!exists) {
            setting = new DeviceConfigurationRecord();
            // The id is the negative current time in ms, so 1,700,000,000,000 gives
            // -1,700,000,000,000, which keeps it apart from positive ids. Two new settings created
            // in the same ms get the same id.
            setting.id = -NtpClock.getInstance(context).readTime();
            setting.deviceId = deviceId;
            setting.key = key;
        }
        setting.value = value;
        setting.showNotification = showNotification;
        // Stored as an ISO-8601 UTC string, so 0 ms gives 1970-01-01T00:00:00Z. The clock is read
        // again here, so this value can differ slightly from the id.
        setting.lastModificationTime = Instant.ofEpochMilli(NtpClock.getInstance(context).readTime()).toString();
        if (exists) {
            LocalDatabase.updateDeviceConfiguration(context, setting);
        } else {
            LocalDatabase.insertDeviceConfiguration(context, setting);
        }
        try {
            JSONObject body = new JSONObject().put("key", key).put("value", value).put("showNotification", showNotification);
            // Queued whether the local write was an insert or an update, so the backend always
            // gets the latest value.
            queue(context, 3, "/devices/" + deviceId + "/configurations", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SynchronizerService.startSync(context, "setting");
    }

    /** Asks the backend for the children's latest locations, at most once a minute. */
    public static void requestLocationIfStale(Context context) {
        long now = NtpClock.getInstance(context).readTime();
        Object last = PreferenceStore.getPreference(context, "lastLocationRequest", 0L, 0L);
        // A missing timestamp, or one more than 60 s old, starts a sync. With last at 100,000 and
        // now at 150,000 the gap is 50,000, so the call skips; at 160,001 it starts one. The time
        // is stored before the sync starts, so calls in the next minute skip even if that sync
        // fails.
        if (last == null || now - (Long) last > 60000) {
            PreferenceStore.putPreference(context, "lastLocationRequest", now);
            SynchronizerService.startSync(context, "location");
        }
    }

    /** Reports the state of one of this (child) device's permissions to the backend. */
    public static void syncPermissionState(Context context, String key, String value, boolean syncNow) {
        try {
            JSONObject setting = new JSONObject().put("key", key).put("value", value);
            JSONObject body = new JSONObject().put("kind", "deviceConfigurations")
                    .put("identifier", AppPreferences.getNewDeviceIdentifier(context))
                    .put("items", new JSONArray().put(setting));
            // Each call queues one report holding a single item. With syncNow false, the report
            // waits for a later sync; ConfigSyncHandler uses this to start only one sync per
            // batch.
            queue(context, 2, "/data", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (syncNow) {
            SynchronizerService.startSync(context, "permission");
        }
    }

    /** Sends an app's ("applications") or a device's ("devices") block rules with the next sync. */
    public static void updateBlockRules(Context context, String kind, long id, JSONObject rules) {
        // For kind "applications" and id 42, the path is "/applications/42/block"; the rules are
        // sent as given.
        queue(context, 3, "/" + kind + "/" + id + "/block", rules);
        SynchronizerService.startSync(context, "block");
    }

    /** Asks the child device, through the backend, to check its state again. */
    public static void queueDeviceScan(Context context, DeviceRecord device) {
        queue(context, 2, "/devices/" + device.id + "/scan", new JSONObject());
        SynchronizerService.startSync(context, "scan");
    }

    /** Queues a request (method 1 GET ... 5 PATCH) for the next sync. */
    private static void queue(Context context, int method, String path, JSONObject body) {
        // Stores the method minus one, so the codes 2 and 3 used in this class are passed as 1 and
        // 2.
        LocalDatabase.insertRequest(context, method - 1, path, body, false, null);
    }
}
