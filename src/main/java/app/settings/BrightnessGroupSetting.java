/*
 * A SettingObserver that reports, under the AutoBrightness key, whether the system brightness mode
 * is automatic, and it observes only that one System key. It uses the superclass constructor that
 * takes no enabled flag.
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
 * Reports whether the screen brightness adapts by itself.
 */
public class BrightnessGroupSetting extends SettingObserver {

    public BrightnessGroupSetting(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        // A missing setting reads as 0, the manual mode value, so it reports false; only
        // SCREEN_BRIGHTNESS_MODE_AUTOMATIC gives true.
        return JsonResults.keyValue("AutoBrightness", formatBoolean(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    }
}
