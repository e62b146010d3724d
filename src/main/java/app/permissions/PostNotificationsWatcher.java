/*
 * A SettingObserver that reports, under the PostNotifications key, whether the app holds the
 * POST_NOTIFICATIONS runtime permission. It observes the whole Settings.Secure table, and the
 * constructor only passes its arguments up.
 */
package app.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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
 * Reports whether the app may post notifications.
 */
public class PostNotificationsWatcher extends SettingObserver {

    public PostNotificationsWatcher(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so the comparison
        // is true only when the permission is granted; the inherited formatBoolean turns it into
        // the stored value.
        return JsonResults.keyValue("PostNotifications", formatBoolean(context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.Secure.CONTENT_URI;
    }
}
