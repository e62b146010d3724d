/*
 * Reports the app's current App Standby bucket by name under "StandbyBucket". It does this by
 * mapping the system's raw bucket value through StandbyBuckets. The "StandbyBucket" preference key
 * holds the timestamp written by deleteBefore, removed by clear and read by getLastTimestamp.
 */
package devicestatus;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceReader;
import standby.StandbyBuckets;
import app.storage.JsonEventStore;
import app.location.PreferenceStore;

public class StandbyBucketCheck  implements JsonEventStore{
    public Context context;
    public PreferenceReader store;

    public StandbyBucketCheck(Context context, PreferenceReader store) {
		this.context = context;
		this.store = store;
	}

    @Override
    public void clear() {
		Objects.requireNonNull(store);
		PreferenceStore.removePreference(context, "StandbyBucket");
	}

    @Override
    public JSONArray readAll() {
		JSONArray jsonArray = new JSONArray();

        int currentAppStatus = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).getAppStandbyBucket();

        // 0 means the current bucket matched none of the known types
        int standbyBucketType = 0;

        // Linear search over the StandbyBuckets types: the first type whose getBucket value equals
        // the raw system value is taken.
        for (int bucketType : StandbyBuckets.values()) {
            if (StandbyBuckets.getBucket(bucketType) == currentAppStatus) {
                standbyBucketType = bucketType;
                break;
            }
        }

        // A raw value that matches no type returns an empty array rather than an unknown label.
        if(standbyBucketType != 0) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("key", "StandbyBucket");

                jsonObject.put("value", StandbyBuckets.getName(standbyBucketType));

                jsonArray.put(jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        return jsonArray;
	}

    @Override
    public void deleteBefore(long before) {
		Objects.requireNonNull(store);
		// Stores the cutoff under the same key that getLastTimestamp reads.
		PreferenceStore.putPreference(context, "StandbyBucket", before);
	}

    @Override
    public long getLastTimestamp() {
		return store.getLong(context, "StandbyBucket");
	}
}
