/*
 * A SettingObserver that reports the System screen-off timeout under the ScreenTimeout key and
 * observes only that key.
 */
package app.settings;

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
 * Reports the screen timeout in milliseconds.
 */
public class ScreenTimeoutSetting extends SettingObserver {

    public ScreenTimeoutSetting(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        // The int is sent as a decimal string rather than through formatBoolean, so 30000 becomes
        // "30000". A missing setting reads 0 and reports "0".
        return JsonResults.keyValue("ScreenTimeout", String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0)));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT);
    }
}
