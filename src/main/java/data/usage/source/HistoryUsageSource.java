/*
 * Moves per-app usage rows between LocalDatabase and SyncRecord lists for one network kind and
 * subscriber. networkType 2 maps to mobile data and 3 to tethering. Any other value maps to WiFi.
 * App identifiers are converted by AppIdResolver: from the stored string to the numeric uid when
 * loading, and back when saving. saveUsage updates the row with a matching uid, type and
 * subscriber, or inserts one when none matches. clearUsage deletes rows using the same matching
 * rule.
 */
package data.usage.source;

import android.content.Context;

import app.connection.ConnectionType;
import app.database.LocalDatabase;
import app.location.AppPreferences;
import app.location.DateUtils;
import app.model.SyncRecord;
import appdata.ApplicationDataUsage;
import history.HistoryStore;
import usage.AppIdResolver;

import java.util.ArrayList;
import java.util.List;

public class HistoryUsageSource implements HistoryStore {

	public Context context;
	public String subscriberId;
	public int networkType;

	public HistoryUsageSource(Context context, int networkType, String subscriberId) {
		this.context = context;
		this.networkType = networkType;
		this.subscriberId = subscriberId;
	}

	@Override
	public List<SyncRecord> loadUsage() {
		ConnectionType connectionType = ConnectionType.WIFI;
		String subscriberId = null;
		if (networkType == 2) {
			connectionType = ConnectionType.MOBILE_DATA;
			subscriberId = this.subscriberId;
		} else if (networkType == 3) {
			connectionType = ConnectionType.TETHERING;
			subscriberId = this.subscriberId;
		}
		List<ApplicationDataUsage> applicationDataUsageSnapshots = LocalDatabase.getApplicationDataUsageSnapshots(context);
		List<SyncRecord> applicationDataUsages = new ArrayList<SyncRecord>();
		// Only networkType 1 accepts WiFi rows. For any networkType other than 1, 2 or 3,
		// loadUsage therefore returns an empty list, even though connectionType is WiFi.
		for(ApplicationDataUsage usage : applicationDataUsageSnapshots) {
			boolean isValid = false;
			if(networkType == 1 && usage.connectionType == connectionType)
				isValid = true;
			else if((networkType == 2 || networkType == 3) && usage.connectionType == connectionType) {
				if(subscriberId != null && usage.subscriberId != null && usage.subscriberId.equals(subscriberId))
					isValid = true;
				else if(subscriberId == null && usage.subscriberId == null)
					isValid = true;
			}
			if(isValid) {
				SyncRecord applicationDataUsage = new SyncRecord();
				// Fields are mapped as follows: foreground download to startTime, foreground
				// upload to endTime, background download to elapsedMillis, and background upload
				// to sampleTime.
				applicationDataUsage.startTime = usage.foregroundDownload;
				applicationDataUsage.endTime = usage.foregroundUpload;
				applicationDataUsage.elapsedMillis = usage.backgroundDownload;
				applicationDataUsage.sampleTime = usage.backgroundUpload;
				String strUid = usage.uid;
				// When the string cannot be resolved, status and message stay unset, but the
				// record is still returned.
				Integer intUid = new AppIdResolver(context).toUid(strUid);
				if(intUid != null) {
					applicationDataUsage.status = intUid;
					applicationDataUsage.message = Long.toString(intUid);
				}
				applicationDataUsage.retryAfter = DateUtils.parseDate(usage.date);
				applicationDataUsages.add(applicationDataUsage);
			}
		}
		return applicationDataUsages;
	}

	@Override
	public long getQuota() {
		return AppPreferences.getConfig(context).lastUpdate;
	}

	@Override
	public void saveUsage(List<SyncRecord> records) {
		// A record whose uid cannot be turned back into an app string is skipped and nothing is
		// written for it.
		for(SyncRecord applicationDataUsageSnapshot : records) {
			ApplicationDataUsage usage = new ApplicationDataUsage();
			usage.foregroundDownload = applicationDataUsageSnapshot.startTime;
			usage.foregroundUpload = applicationDataUsageSnapshot.endTime;
			usage.backgroundDownload = applicationDataUsageSnapshot.elapsedMillis;
			usage.backgroundUpload = applicationDataUsageSnapshot.sampleTime;

			Integer intUid = applicationDataUsageSnapshot.status;
			String strUid = new AppIdResolver(context).fromUid(intUid);
			if(strUid != null) {
				usage.uid = strUid;
				usage.date = DateUtils.formatDate(applicationDataUsageSnapshot.retryAfter, DateUtils.DATE_FORMAT);
				usage.tag = "";
				ConnectionType connectionType = ConnectionType.WIFI;
				String subscriberId = null;
				if(networkType == 2) {
					connectionType = ConnectionType.MOBILE_DATA;
					subscriberId = this.subscriberId;
				} else if(networkType == 3) {
					connectionType = ConnectionType.TETHERING;
					subscriberId = this.subscriberId;
				}
				usage.connectionType = connectionType;
				usage.subscriberId = subscriberId;

				// For WiFi, the lookup uses a null subscriber, which matches the null subscriberId
				// stored above.
				if(connectionType != ConnectionType.WIFI)
					subscriberId = usage.subscriberId;
				else
					subscriberId = null;

				// An existing row's id is copied onto the new values so the update replaces that
				// row. Without the copy, each save would add a duplicate.
				ApplicationDataUsage dataUsage = LocalDatabase.getApplicationDataUsageSnapshot(context, usage.uid, connectionType.getDisplayName(), subscriberId);
				if(dataUsage != null) {
					usage.id = dataUsage.id;
					LocalDatabase.updateApplicationDataUsageSnapshot(context, usage);
				} else {
					LocalDatabase.insertApplicationDataUsageSnapshot(context, usage);
				}
			}
		}
	}

	@Override
	public void clearUsage() {
		// A WiFi row is deleted whatever its subscriber. Mobile and tethering rows are deleted
		// only when the subscriber equals this.subscriberId, or when both are null.
		List<ApplicationDataUsage> applicationDataUsageSnapshots = LocalDatabase.getApplicationDataUsageSnapshots(context);
		for(ApplicationDataUsage usage : applicationDataUsageSnapshots) {
			if(networkType == 1 && usage.connectionType == ConnectionType.WIFI)
				LocalDatabase.deleteApplicationDataUsageSnapshot(context, usage);
			else if(networkType == 2 && usage.connectionType == ConnectionType.MOBILE_DATA) {
				if(subscriberId != null && usage.subscriberId != null && usage.subscriberId.equals(subscriberId))
					LocalDatabase.deleteApplicationDataUsageSnapshot(context, usage);
				else if(subscriberId == null && usage.subscriberId == null)
					LocalDatabase.deleteApplicationDataUsageSnapshot(context, usage);
			} else if(networkType == 3 && usage.connectionType == ConnectionType.TETHERING) {
				if(subscriberId != null && usage.subscriberId != null && usage.subscriberId.equals(subscriberId))
					LocalDatabase.deleteApplicationDataUsageSnapshot(context, usage);
				else if(subscriberId == null && usage.subscriberId == null)
					LocalDatabase.deleteApplicationDataUsageSnapshot(context, usage);
			}
		}
	}
}
