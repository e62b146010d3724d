/*
 * Reports the app's auto-reset-permissions status as a JSON array built by JsonResults.keyValue
 * under the key "AutoResetPermissions". readAll blocks on PermissionFuture for a numeric status
 * code and maps it to a fixed label. A timestamp is kept under the preference key
 * "AutoResetPermissions_scan_date": deleteBefore writes it, clear removes it and getLastTimestamp
 * reads it back through the PreferenceReader.
 */
package devicestatus;

import android.content.Context;
import android.os.Build;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

import concurrent.FutureImpl;
import json.JsonResults;
import compat.context.PermissionFuture;
import prefs.PreferenceReader;
import app.storage.JsonEventStore;
import app.location.PreferenceStore;

public class AutoResetPermissionsCheck  implements JsonEventStore {

    public final Context context;
		public PreferenceReader store;
		
    public AutoResetPermissionsCheck(Context context, PreferenceReader store)  {
			this.context = context;
			this.store = store;
		}

    @Override
    public void clear()  {
			// Throws NullPointerException if the instance was built without a reader, even though
			// the removal itself goes through PreferenceStore and the context.
			Objects.requireNonNull(store);
			PreferenceStore.removePreference(context, "AutoResetPermissions_scan_date");
		}

    @Override
    public JSONArray readAll()  {

				JSONArray jsonArray;
				
        // The status query runs only on API 23 (M) and later; older releases always report
        // "FeatureNotSupported".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					try {

						// get() blocks the calling thread until the status resolves, and the
						// result is unboxed to an int code.
						int autoResetPermissionsCheckType = (Integer) ((FutureImpl) PermissionFuture.getStatus(context)).get();

						// Codes 1 to 5 map to fixed labels; for example, 4 yields "API30". Any
						// other value, including 0 or a negative code, yields "Error".
						if (autoResetPermissionsCheckType == 1) {

							jsonArray = JsonResults.keyValue("AutoResetPermissions", "FeatureNotSupported");

						} else if (autoResetPermissionsCheckType == 2) {

							jsonArray = JsonResults.keyValue("AutoResetPermissions", "Disabled");

						} else if (autoResetPermissionsCheckType == 3) {

							jsonArray = JsonResults.keyValue("AutoResetPermissions", "API30Backport");

						} else if (autoResetPermissionsCheckType == 4) {

							jsonArray = JsonResults.keyValue("AutoResetPermissions", "API30");

						} else if (autoResetPermissionsCheckType == 5) {

							jsonArray = JsonResults.keyValue("AutoResetPermissions", "API31");

						} else {

							jsonArray = JsonResults.keyValue("AutoResetPermissions", "Error");

						}

					} catch (ExecutionException e) {
						e.printStackTrace();
						jsonArray = JsonResults.keyValue("AutoResetPermissions", "Error");

					} catch (InterruptedException e) {
						e.printStackTrace();
						jsonArray = JsonResults.keyValue("AutoResetPermissions", "Error");

					}
				}
        else {

					jsonArray = JsonResults.keyValue("AutoResetPermissions", "FeatureNotSupported");

				}

        return jsonArray;
    }

    @Override
    public void deleteBefore(long before)  {
			Objects.requireNonNull(store);
			// Stores the cutoff under the same key that getLastTimestamp reads.
			PreferenceStore.putPreference(context, "AutoResetPermissions_scan_date", before);
		}

    @Override
    public long getLastTimestamp()  {
			return store.getLong(context, "AutoResetPermissions_scan_date");
		}

}
