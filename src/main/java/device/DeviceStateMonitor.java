/*
 * Each readSettings call reads two secure settings afresh. It returns two key-value entries,
 * Accessibility then LocationMode, each value built by the base class's formatBoolean.
 */
package device;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;

/**
 * Reports whether accessibility and location are on.
 */
public class DeviceStateMonitor extends SettingObserver {

    public DeviceStateMonitor(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        // Any mode other than off counts as on, whatever its accuracy. A missing setting falls
        // back to off.
        int location = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // A missing setting reads as 0, so it is reported as off.
        int accessibility = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        return new JSONArray()
                .put(new JSONObject().put("key", "Accessibility").put("value", formatBoolean(accessibility != 0)))
                .put(new JSONObject().put("key", "LocationMode").put("value", formatBoolean(location != Settings.Secure.LOCATION_MODE_OFF)));
    }

    @Override
    public Uri getSettingUri() {
        // Names the whole secure settings table rather than the two settings read above.
        return Settings.Secure.CONTENT_URI;
    }
}
