/*
 * Reports whether battery saver is on as one BatterySaving row. start registers a receiver for
 * power-save-mode changes on the application context, and stop unregisters it. Each broadcast only
 * calls the inherited refresh; readSettings then asks PowerManager for the current state instead
 * of reading the intent. If the power service is unavailable, the row is left out and an empty
 * array is returned.
 */
package app.status;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;
import android.os.PowerManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.SettingMonitor;
import app.callback.JsonCallback;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PowerSaveStatus extends SettingMonitor {

    public BroadcastReceiver receiver;

    public PowerSaveStatus(Context context,
                           HandlerThread handlerThread,
                           List<JsonCallback> callbacks) {
        super(context, handlerThread, callbacks);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        JSONArray result = new JSONArray();
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager != null) {
            // The state is read fresh on every call, so the row shows the state at read time.
            boolean saveMode = manager.isPowerSaveMode();
            JSONObject row = new JSONObject();
            String value = formatValue(saveMode);
            row.put("key", "BatterySaving");
            row.put("value", value);
            result.put(row);
        }
        return result;
    }

    @Override
    public String formatInt(int value) {
        return null;
    }

    @Override
    public String formatLong(Long value) {
        return null;
    }

    @Override
    public String formatString(String value) {
        return null;
    }

    /**
     * Supplies the labels for the boolean state: true gives Enabled and false gives Disabled,
     * while the other format hooks return null.
     */
    @Override
    public String formatBoolean(boolean value) {
        return value ? "Enabled" : "Disabled";
    }

    @Override
    public void start() {
        super.start();
        IntentFilter filter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public void stop() {
        context.getApplicationContext().unregisterReceiver(receiver);
    }

}
