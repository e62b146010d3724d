/*
 * Keeps a single device-wide usage snapshot per network kind and subscriber in LocalDatabase,
 * converting between DataUsageSnapshot rows and SyncRecord. networkType 2 maps to mobile data and
 * 3 to tethering. Any other value maps to WiFi. For mobile data and tethering the subscriberId is
 * part of the row's key, while WiFi rows are stored with a null provider. loadUsage returns at
 * most one record, and saveUsage writes the first record by updating or inserting a row.
 */
package data.usage.source;

import android.content.Context;
import android.database.Cursor;

import app.connection.ConnectionType;
import app.database.LocalDatabase;
import app.location.AppPreferences;
import app.location.DateUtils;
import app.model.SyncRecord;
import history.HistoryStore;
import usage.DataUsageSnapshot;
import encoding.LocalDatabaseHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceSnapshotUsageSource implements HistoryStore {

	public Context context;
	public String subscriberId;
	public int networkType;

	public DeviceSnapshotUsageSource(Context context, int networkType, String subscriberId) {
		this.context = context;
		this.networkType = networkType;
		this.subscriberId = subscriberId;
	}

	@Override
	public List<SyncRecord> loadUsage() {
		// WiFi lookups always use a null subscriber, whatever was passed to the constructor.
		ConnectionType connectionType = ConnectionType.WIFI;
		String subscriberId = null;
		if(networkType == 2) {
			connectionType = ConnectionType.MOBILE_DATA;
			subscriberId = this.subscriberId;
		} else if(networkType == 3) {
			connectionType = ConnectionType.TETHERING;
			subscriberId = this.subscriberId;
		}
		List<SyncRecord> deviceDataUsages = new ArrayList<SyncRecord>();
		DataUsageSnapshot deviceDataUsageSnapshot = LocalDatabase.getDeviceDataUsageSnapshot(context, connectionType.getDisplayName(), subscriberId);
		if(deviceDataUsageSnapshot != null) {
			SyncRecord deviceDataUsage = new SyncRecord();
			deviceDataUsage.startTime = deviceDataUsageSnapshot.startTime;
			deviceDataUsage.endTime = deviceDataUsageSnapshot.endTime;
			// The snapshot's source field holds the date string that saveUsage formats, and it is
			// parsed back into retryAfter here.
			deviceDataUsage.retryAfter = DateUtils.parseDate(deviceDataUsageSnapshot.source);
			deviceDataUsages.add(deviceDataUsage);
		}
		return deviceDataUsages;
	}

	@Override
	public long getQuota() {
		// Returns the lastUpdate value from the stored config.
		return AppPreferences.getConfig(context).lastUpdate;
	}

	@Override
	public void saveUsage(List<SyncRecord> records) {
		List<DataUsageSnapshot> configs = new ArrayList<DataUsageSnapshot>();
		// Only the first record is written, and any others in the list are ignored. An empty list
		// writes nothing.
		if(!records.isEmpty()) {
			SyncRecord deviceUsageSnapshot = records.get(0);
			DataUsageSnapshot deviceDataUsageSnapshot = new DataUsageSnapshot();
			deviceDataUsageSnapshot.startTime = deviceUsageSnapshot.startTime;
			deviceDataUsageSnapshot.endTime = deviceUsageSnapshot.endTime;
			deviceDataUsageSnapshot.source = DateUtils.formatDate(deviceUsageSnapshot.retryAfter, DateUtils.DATE_FORMAT);
			deviceDataUsageSnapshot.target = "";
			ConnectionType connectionType = ConnectionType.WIFI;
			String subscriberId = null;
			// Every networkType except 1 keeps the subscriberId, including values other than 2 and
			// 3, which still map to WiFi.
			if(networkType != 1) {
				if(networkType == 2)
					connectionType = ConnectionType.MOBILE_DATA;
				else if(networkType == 3)
					connectionType = ConnectionType.TETHERING;
				subscriberId = this.subscriberId;
			}
			deviceDataUsageSnapshot.location = connectionType;
			deviceDataUsageSnapshot.provider = subscriberId;
			// Copying the stored row's timestamp makes the loop below update that row rather than
			// add a second one for the same type and subscriber.
			DataUsageSnapshot storedSnapshot = LocalDatabase.getDeviceDataUsageSnapshot(context, connectionType.getDisplayName(), subscriberId);
			if(storedSnapshot != null)
				deviceDataUsageSnapshot.timestamp = storedSnapshot.timestamp;
			configs.add(deviceDataUsageSnapshot);
			for(DataUsageSnapshot config : configs) {
				if(config.timestamp == null)
					LocalDatabase.insertDeviceDataUsageSnapshot(context, config.source, config.target, config.startTime, config.endTime, config.location.getDisplayName(), config.provider);
				else
					LocalDatabase.updateDeviceDataUsageSnapshot(context, config);
			}
		}
	}

	@Override
	public void clearUsage() {
		AtomicInteger openCount = LocalDatabase.openCount;
		// All rows are read into memory and the database is closed before any deletion, so deletes
		// do not run while the cursor is open.
		ArrayList<DataUsageSnapshot> deviceDataUsageSnapshots = LocalDatabaseHelpers.prepareList(context);
		Cursor cursor = LocalDatabase.database.query("DeviceDataUsageSnapshot", LocalDatabase.deviceDataUsageSnapshotColumns, null, null, null, null, null);
		while(cursor.moveToNext()) {
			deviceDataUsageSnapshots.add(LocalDatabase.readDeviceDataUsageSnapshot(cursor));
		}
		cursor.close();
		LocalDatabase.closeDatabase();
		// A WiFi row is deleted whatever its provider. Mobile and tethering rows are deleted only
		// when the provider equals subscriberId, or when both are null.
		for(DataUsageSnapshot usage : deviceDataUsageSnapshots) {
			if(networkType == 1 && usage.location == ConnectionType.WIFI)
				LocalDatabase.deleteDeviceDataUsageSnapshot(context, usage);
			else if(networkType == 2 && usage.location == ConnectionType.MOBILE_DATA) {
				if(subscriberId != null && usage.provider != null && usage.provider.equals(subscriberId))
					LocalDatabase.deleteDeviceDataUsageSnapshot(context, usage);
				else if(subscriberId == null && usage.provider == null)
					LocalDatabase.deleteDeviceDataUsageSnapshot(context, usage);
			} else if(networkType == 3 && usage.location == ConnectionType.TETHERING) {
				if(subscriberId != null && usage.provider != null && usage.provider.equals(subscriberId))
					LocalDatabase.deleteDeviceDataUsageSnapshot(context, usage);
				else if(subscriberId == null && usage.provider == null)
					LocalDatabase.deleteDeviceDataUsageSnapshot(context, usage);
			}
		}
	}
}
