/*
 * A SettingObserver that reports, under the ReadCallLog key, the grant state
 * LocationPermissions.isReadCallLogGranted computes for the stored context. The boolean goes
 * through the inherited formatBoolean before JsonResults.keyValue pairs it with the key, and the
 * observed URI is the whole Settings.Secure table rather than one entry.
 */
package app.permissions;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;
import app.location.LocationPermissions;
import utils.JsonResults;

/**
 * Reports whether the call log permission is granted.
 */
public class ReadCallLogWatcher extends SettingObserver {

    public ReadCallLogWatcher(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        return JsonResults.keyValue("ReadCallLog", formatBoolean(LocationPermissions.isReadCallLogGranted(context)));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.Secure.CONTENT_URI;
    }
}
