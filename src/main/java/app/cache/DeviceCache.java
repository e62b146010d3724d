/*
 * Caches one device record per instance, read lazily from the local database's Device table by
 * identifier. findDevice is synchronized, so concurrent callers share a single lookup, and once a
 * row is found later calls ignore the identifier they pass.
 */
package app.cache;

import android.content.Context;
import android.database.Cursor;

import app.data.model.DeviceRecord;
import app.database.LocalDatabase;

public class DeviceCache {

	public Context context;
	public DeviceRecord device = null;

	public DeviceCache (Context context) {
		this.context = context;
	}

	// Loads the device once from the database; callers only ever get a copy of the cached record
	public final synchronized DeviceRecord findDevice (String deviceIdentifier) {
		// A missing row or null identifier leaves device null, so the next call queries again.
		if (device == null) {
			if (deviceIdentifier != null) {
                LocalDatabase.openDatabase (context);
                  Cursor query = LocalDatabase.database.query ("Device", LocalDatabase.deviceColumns, "DeviceIdentifier = ?", new String[] { deviceIdentifier }, null, null, null);
                  DeviceRecord device = query.moveToFirst () ? LocalDatabase.readDevice (query) : null;
                  query.close ();
                LocalDatabase.closeDatabase ();
                  // The local result is assigned only after the database is closed.
                  this.device = device;
			}
		}

		return device != null ? new DeviceRecord (device) : null;
	}
}
