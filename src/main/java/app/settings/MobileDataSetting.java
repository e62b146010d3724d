/*
 * Reports the mobile-data setting under key MobileData and watches the global "mobile_data" entry
 * by its raw name.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;

import telephony.util.SimUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileDataSetting extends SettingObserver {

	public MobileDataSetting(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> postExecuteCallbacks) {
		super(context, thread, enabled, postExecuteCallbacks);
	}

	@Override
	public JSONArray readSettings() throws SettingNotFoundException, JSONException{
		JSONArray settings = new JSONArray();
		JSONObject json = new JSONObject();
		// Without a SIM, the value is the literal "Disabled" and the setting is never read. With a
		// SIM, an absent entry throws SettingNotFoundException and a nonzero value maps to
		// formatBoolean(true).
		String mobileData = SimUtils.isSimPresent(context) ? Settings.Global.getInt(context.getContentResolver(), 
				"mobile_data") != 0 ? formatBoolean(true) : formatBoolean(false) : "Disabled";
				json.put("key", "MobileData");
				json.put("value", mobileData);
		settings.put(json);

		return settings;
	}


	@Override
	public Uri getSettingUri() {
		return Settings.Global.getUriFor("mobile_data");
	}

}
