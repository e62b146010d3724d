/*
 * A SettingObserver that answers readSettings with a single IgnoreBatteryOptimizations entry and
 * names the global settings table as its URI.
 */
package extra;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;
import utils.JsonResults;

/**
 * Reports whether the app may run without battery optimisation.
 */
public class ExtraSettingMonitor extends SettingObserver {

    public ExtraSettingMonitor(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager reports false. The exemption is checked for the app's own package
        // name, a call available from API level 23.
        return JsonResults.keyValue("IgnoreBatteryOptimizations", formatBoolean(power != null && power.isIgnoringBatteryOptimizations(context.getPackageName())));
    }

    @Override
    public Uri getSettingUri() {
        // The whole global table, not a single setting's URI.
        return Settings.Global.CONTENT_URI;
    }
}
