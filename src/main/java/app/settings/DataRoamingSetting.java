/*
 * Reads the global data-roaming setting into a one-entry JSON array under key DataRoaming, and
 * supplies the matching settings URI for the SettingObserver base to watch. The constructor passes
 * no enabled flag and uses the base's three-argument form.
 */
package app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.provider.Settings;
import android.provider.Settings.Global;
import android.provider.Settings.SettingNotFoundException;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DataRoamingSetting extends SettingObserver {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public DataRoamingSetting(Context context, HandlerThread thread, List<JsonCallback> postExecuteCallbacks) {
                super(context, thread, postExecuteCallbacks);
        }

        @Override
        public JSONArray readSettings() throws SettingNotFoundException, JSONException{
                JSONArray settings = new JSONArray();
                JSONObject json = new JSONObject();
                // No default is given, so an absent setting throws SettingNotFoundException out of
                // readSettings; a nonzero value maps to formatBoolean(true).
                String dataRoaming = Settings.Global.getInt(context.getContentResolver(), Global.DATA_ROAMING) != 0 ? formatBoolean(true) : formatBoolean(false);
                json.put("key", "DataRoaming");
                json.put("value", dataRoaming);
                settings.put(json);

                return settings;
        }

        @Override
        public Uri getSettingUri() {
                return Settings.Global.getUriFor(Global.DATA_ROAMING);
        }
}
