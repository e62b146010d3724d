/*
 * Reports the global Wi-Fi on/off setting as a one-entry JSON array under key Wifi. Each read also
 * pushes the current state to the shared RuleStore's listener as a StateEvent. getSettingUri gives
 * the WIFI_ON URI for the SettingObserver base to watch.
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
import app.event.StateEvent;
import app.listener.StateEventListener;
import app.rules.RuleStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WifiSetting extends SettingObserver {


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public WifiSetting(Context context, HandlerThread thread, List<JsonCallback> postExecuteCallbacks) {
		super(context, thread, postExecuteCallbacks);
	}

	@Override
	public JSONArray readSettings() throws SettingNotFoundException, JSONException{
		JSONArray settings = new JSONArray();
		JSONObject json = new JSONObject();
		String wifi = Settings.Global.getInt(context.getContentResolver(), Global.WIFI_ON) != 0 ? formatBoolean(true) : formatBoolean(false);
		// Hand the current Wi-Fi state to the rule store's listener, if any
		if (RuleStore.instance == null) {
			// Creates the shared instance on first use if nothing has set it yet.
			RuleStore.instance = new RuleStore(27, null);
		}
		RuleStore ruleStore = RuleStore.instance;
		// The event carries true only when the formatted value equals "Enabled".
		StateEvent event = ruleStore.createStateEvent(wifi.equals("Enabled"));
		StateEventListener listener = (StateEventListener) ruleStore.listener;
		if (listener != null) {
			// Called synchronously before the JSON is built, so a listener that throws prevents
			// any result from being returned.
			listener.onStateEvent(event);
		}
		json.put("key", "Wifi");
		json.put("value", wifi);
		settings.put(json);

		return settings;
	}

	@Override
	public Uri getSettingUri() {
		return Settings.Global.getUriFor(Global.WIFI_ON);
	}
}
