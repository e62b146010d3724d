/*
 * Reports whether automatic network time is turned on, as a one-entry JSON array under key
 * AutoTime, and names the global settings URI that the SettingObserver base watches.
 */
package app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.provider.Settings;
import android.provider.Settings.Global;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AutoTimeSetting extends SettingObserver {


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public AutoTimeSetting(Context context, HandlerThread thread, List<JsonCallback> postExecuteCallbacks) {
		super(context, thread, postExecuteCallbacks);
	}

	@Override
	public JSONArray readSettings() throws JSONException {
		JSONArray settings = new JSONArray();
		JSONObject json = new JSONObject();
		// The default of 0 makes a missing setting read as off instead of throwing, so only
		// JSONException can escape.
		boolean autoTimeResult = Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0) != 0;
		json.put("key", "AutoTime");
		json.put("value", formatBoolean(autoTimeResult));
		settings.put(json);

		return settings;
	}

	@Override
	public Uri getSettingUri() {
		return Settings.Global.getUriFor(Global.AUTO_TIME);
	}

}
