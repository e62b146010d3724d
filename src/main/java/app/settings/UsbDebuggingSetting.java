/*
 * Reports whether ADB debugging is on, as a one-entry JSON array, and gives the ADB_ENABLED URI
 * for the SettingObserver base to observe.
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

public class UsbDebuggingSetting extends SettingObserver {

	public UsbDebuggingSetting(Context context, HandlerThread thread, List<JsonCallback> postExecuteCallbacks) {
		super(context, thread, postExecuteCallbacks);
	}

	@Override
	public JSONArray readSettings() throws SettingNotFoundException, JSONException{
		JSONArray settings = new JSONArray();
		JSONObject json = new JSONObject();
		// getInt with no default throws SettingNotFoundException when the setting is absent.
		String usbDebugging = Settings.Global.getInt(context.getContentResolver(), Global.ADB_ENABLED) != 0 ? formatBoolean(true)
				: formatBoolean(false);
		// Consumers of the JSON receive this key string exactly as written here.
		json.put("key", "USBDebbugging");
		json.put("value", usbDebugging);
		settings.put(json);

		return settings;
	}

	@Override
	public Uri getSettingUri() {
		return Settings.Global.getUriFor(Global.ADB_ENABLED);
	}
}
