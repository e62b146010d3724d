/*
 * A SettingObserver whose reading is the location-mode permission array from LocationPermissions,
 * returned as it is rather than wrapped under a key with JsonResults.keyValue. Its URI is the
 * whole Settings.Secure table, not a single key, and the constructor only passes its arguments to
 * the superclass.
 */
package app.permissions;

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
import app.location.LocationPermissions;

/**
 * Reports the location permission the app holds.
 */
public class LocationPermissionWatcher extends SettingObserver {

    public LocationPermissionWatcher(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        return LocationPermissions.getLocationModePermission(context);
    }

    @Override
    public Uri getSettingUri() {
        return Settings.Secure.CONTENT_URI;
    }
}
