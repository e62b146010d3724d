package device;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.base2.SettingObserver;
import app.callback.JsonCallback;

/**
 * Reports whether developer mode is on.
 */
public class DeviceConfigMonitor extends SettingObserver {

    public DeviceConfigMonitor(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        return new JSONArray().put(new JSONObject().put("key", "DevelopmentMode").put("value", formatBoolean(Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0)));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
    }
}
