/*
 * Reports whether automatic time zone is turned on, as a single key/value JSON object in an array
 * under key AutoTimeZone, along with the global settings URI that the SettingObserver base
 * observes.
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
public class AutoTimeZoneSetting extends SettingObserver {


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public AutoTimeZoneSetting(Context context, HandlerThread thread, List<JsonCallback> postExecuteCallbacks) {
		super(context, thread, postExecuteCallbacks);
	}

	@Override
	public JSONArray readSettings() throws JSONException {
		JSONArray settings = new JSONArray();
		JSONObject json = new JSONObject();
		// The default of 0 treats an absent setting as off; any nonzero value means on.
		boolean autoTimeZoneResult = Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 0) != 0;
		json.put("key", "AutoTimeZone");
		json.put("value", formatBoolean(autoTimeZoneResult));
		settings.put(json);

		return settings;
	}

	@Override
	public Uri getSettingUri() {
		return Settings.Global.getUriFor(Global.AUTO_TIME_ZONE);
	}

}
