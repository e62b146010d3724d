/*
 * Reports, as a single key/value row, whether any of six fixed su binary paths exists on the
 * device. The SettingObserver parent decides when readSettings runs, and getSettingUri ties this
 * observer to the global settings.
 */
package security;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;
import utils.JsonResults;

/**
 * Reports whether the device is rooted: an su binary in one of the usual places.
 */
public class RootChecker extends SettingObserver {

    public RootChecker(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        boolean rooted = false;
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"}) {
            // The |= keeps checking every path even after one is found; a single existing path is
            // enough to report the device as rooted.
            rooted |= new File(path).exists();
        }
        return JsonResults.keyValue("DeviceRooted", formatBoolean(rooted));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.Global.CONTENT_URI;
    }
}
