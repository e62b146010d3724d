/*
 * A SettingObserver that answers readSettings with a single DevelopmentMode entry and names that
 * one global setting's URI.
 */
package device;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;
import utils.JsonResults;

/**
 * Reports whether developer mode is on.
 */
public class DeviceConfigMonitor extends SettingObserver {

    public DeviceConfigMonitor(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        // A missing setting reads as 0 and is reported as off. formatBoolean from the base class
        // turns the flag into the reported value.
        return JsonResults.keyValue("DevelopmentMode", formatBoolean(Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0));
    }

    @Override
    public Uri getSettingUri() {
        // The URI of just this setting, unlike the monitors that return a whole settings table.
        return Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
    }
}
