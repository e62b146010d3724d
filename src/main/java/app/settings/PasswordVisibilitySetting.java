/*
 * A SettingObserver that reports, under the ShowPassword key, whether the System setting for
 * showing typed password characters is on, and it observes only that key.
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
 * Reports whether typed passwords are shown.
 */
public class PasswordVisibilitySetting extends SettingObserver {

    public PasswordVisibilitySetting(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        // The default is 1, so a device without the setting reports true. Any nonzero value counts
        // as on: 1 gives true and 0 gives false.
        return JsonResults.keyValue("ShowPassword", formatBoolean(Settings.System.getInt(context.getContentResolver(), Settings.System.TEXT_SHOW_PASSWORD, 1) != 0));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.System.getUriFor(Settings.System.TEXT_SHOW_PASSWORD);
    }
}
