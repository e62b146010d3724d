/*
 * Turns each JSON row of key and value into a queued permission report through
 * SyncManager.syncPermissionState.
 */
package app.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.JsonCallback;
import app.device.SyncManager;

/**
 * Sends the settings a monitor read to the backend as this device's configuration. Mode 0 is a
 * plain setting, mode 2 the time zone setting.
 */
public class ConfigSyncHandler implements JsonCallback {
    public final Context context;
    public final int mode;

    public ConfigSyncHandler(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onData(JSONArray rows) throws JSONException {
        // Only the last row asks for an immediate sync, so three rows queue three reports and
        // start one sync; an empty array queues nothing and starts none. A row without key or
        // value throws after the earlier rows were queued.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            SyncManager.syncPermissionState(context, row.getString("key"), row.getString("value"), i == rows.length() - 1);
        }
    }
}
