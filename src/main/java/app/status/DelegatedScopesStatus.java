/*
 * Reports the delegation scopes granted to this package as one DeviceAdminDelegatedScopes row,
 * whose value is the scopes encoded as a JSON array string. delegatedScopes is filled from
 * scope-change broadcasts and, on Android O and later, read directly in start; each update calls
 * the inherited refresh. Until a value is known, readSettings returns an empty array. The format
 * hooks all return null, and readSettings does not call them.
 */
package app.status;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.SettingMonitor;
import app.callback.JsonCallback;

public class DelegatedScopesStatus extends SettingMonitor {

    public BroadcastReceiver receiver;
    public ArrayList<String> delegatedScopes;

    public DelegatedScopesStatus(Context context,
                                 HandlerThread handlerThread,
                                 List<JsonCallback> callbacks) {
        super(context, handlerThread, callbacks);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the scopes extra sets the list to null, so the next read
                // yields no row.
                delegatedScopes = intent.getStringArrayListExtra(DevicePolicyManager.EXTRA_DELEGATION_SCOPES);
                refresh();
            }
        };
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        JSONArray result = new JSONArray();
        if (delegatedScopes != null) {
            JSONObject row = new JSONObject();
            row.put("key", "DeviceAdminDelegatedScopes");
            // A list holding a and b becomes the text ["a","b"], stored as a string rather than a
            // nested array.
            row.put("value", new JSONArray(delegatedScopes).toString());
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

    @Override
    public String formatBoolean(boolean value) {
        return null;
    }

    @Override
    public void start() {
        super.start();
        IntentFilter filter = new IntentFilter(DevicePolicyManager.ACTION_APPLICATION_DELEGATION_SCOPES_CHANGED);
        // The receiver is registered on the application context, so stop must unregister it from
        // that same context.
        context.getApplicationContext().registerReceiver(receiver, filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // A null admin component together with this package's name asks for the scopes
                // delegated to this package.
                delegatedScopes = (ArrayList<String>) dpm.getDelegatedScopes(null, context.getPackageName());
                refresh();
            } catch (SecurityException e) {
                // the scopes of this package may not be queried; keep the current value
            }
        }
    }

    @Override
    public void stop() {
        context.getApplicationContext().unregisterReceiver(receiver);
    }

}
