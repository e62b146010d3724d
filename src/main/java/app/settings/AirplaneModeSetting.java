/*
 * Reports the global airplane-mode setting to the SettingObserver base as a one-entry JSON array
 * under key AirplaneMode, and gives the settings URI to watch for changes.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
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

public class AirplaneModeSetting extends SettingObserver {

	/**
	 * The enabled flag is passed straight to the base constructor.
	 */
	public AirplaneModeSetting(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> postExecuteCallbacks) {
		super(context, thread, enabled, postExecuteCallbacks);
	}

	@Override
	public JSONArray readSettings() throws SettingNotFoundException, JSONException{
		JSONArray settings = new JSONArray();
		JSONObject json = new JSONObject();
		// getInt without a default throws SettingNotFoundException if the setting is absent; any
		// nonzero value counts as on.
		String airplaneMode = Settings.Global.getInt(context.getContentResolver(), Global.AIRPLANE_MODE_ON) != 0 ? formatBoolean(true) : formatBoolean(false);
		json.put("key", "AirplaneMode");
		json.put("value", airplaneMode);
		settings.put(json);

		return settings;
	}

	@Override
	public Uri getSettingUri() {
		return Settings.Global.getUriFor(Global.AIRPLANE_MODE_ON);
	}

}
