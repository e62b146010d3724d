/*
 * Classifies the app's battery-optimization state as "NotOptimized", "Optimized" or "Restricted".
 * It returns the result as one {"key":"BatterySettings","value":...} object in a JSON array. The
 * "BatterySettings" preference key holds the timestamp written by deleteBefore, removed by clear
 * and read by getLastTimestamp.
 */
package devicestatus;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceReader;
import app.storage.JsonEventStore;
import app.location.PreferenceStore;

public class BatterySettingsCheck  implements  JsonEventStore{
    public Context context;
	public PreferenceReader store;

    public BatterySettingsCheck(Context context, PreferenceReader store) {
		this.context = context;
		this.store = store;
	}

    @Override
    public void clear() {
		Objects.requireNonNull(store);
		PreferenceStore.removePreference(context, "BatterySettings");
	}

    @Override
    public JSONArray readAll() {
		JSONArray jsonArray = new JSONArray();

        // This default stands on releases before API 23, where the check is skipped.
        String batterySettingsValue = "NotOptimized";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isIgnoringBatteryOptimizations = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName());

			// When the app is not exempt, API 28 (P) and later separate "Restricted" from
			// "Optimized" through isBackgroundRestricted. API 23 to 27 always report "Optimized".
			if(!isIgnoringBatteryOptimizations) {
				{
					// Check whether application is in Restricted status
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						boolean isRestricted = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted();

						if(isRestricted) {
							batterySettingsValue = "Restricted";
						}
						else {
							batterySettingsValue = "Optimized";
						}
					}
					else {
						batterySettingsValue = "Optimized";
					}
				}
			} else {
				batterySettingsValue = "NotOptimized";
			}

		}

        try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("key", "BatterySettings");

            jsonObject.put("value", batterySettingsValue);

			jsonArray.put(jsonObject);

		} catch(JSONException e) {
			e.printStackTrace();
		}

		return jsonArray;
	}

    @Override
    public void deleteBefore(long before) {
		Objects.requireNonNull(store);
		// Stores the cutoff under the same key that getLastTimestamp reads.
		PreferenceStore.putPreference(context, "BatterySettings", before);
	}

    @Override
    public long getLastTimestamp() {
		return store.getLong(context, "BatterySettings");
	}
}
