/*
 * Reads byte totals from the platform NetworkStatsManager for one network kind and one subscriber
 * over a time window. It returns them as at most one record. Types 1 and 2 use the whole-device
 * summary for WiFi or mobile. Type 3 sums only the tethering buckets of the mobile summary.
 */
package data.usage.source;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import app.model.SyncRecord;
import history.HistoryConfig;
import ntp.NtpClock;

import java.util.ArrayList;
import java.util.List;

public class DeviceNetworkStatsSource implements HistoryConfig {

	public Context context;
	public String subscriberId;
	public int networkType;

	public DeviceNetworkStatsSource(Context context, int networkType, String subscriberId) {
		this.context = context;
		this.networkType = networkType;
		this.subscriberId = subscriberId;
	}

	@Override
	public long getTotal() {
		// Returns the time reported by the NtpClock instance, not a byte count.
		return NtpClock.getInstance(context).readTime();
	}

	@Override
	public List<SyncRecord> queryUsage(long startTime, long endTime) {
		List<SyncRecord> dataUsage = new ArrayList<SyncRecord>();
		long downloadBytes, uploadBytes;
		downloadBytes = uploadBytes = 0L;
		int type = -1;
		NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
		// Any networkType other than 1, 2 or 3 runs no query and so returns an empty list.
		if(networkType != 1 && networkType != 2) {
			if(networkType == 3) {
				try {
					NetworkStats networkStats = null;
					networkStats = networkStatsManager.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime);
					NetworkStats.Bucket bucket = new NetworkStats.Bucket();
					while(networkStats.hasNextBucket()) {
						networkStats.getNextBucket(bucket);
						// Only buckets with the tethering UID are counted, and traffic from every
						// other app is ignored.
						if(bucket.getUid() == NetworkStats.Bucket.UID_TETHERING) {
							downloadBytes += bucket.getRxBytes();
							uploadBytes += bucket.getTxBytes();
						}
					}
					networkStats.close();
				} catch(RemoteException ex) {

				}
			}
		} else {
			try {
				NetworkStats.Bucket bucket = null;
				if(networkType == 1) {
					type = ConnectivityManager.TYPE_WIFI;
				} else if(networkType == 2) {
					type = ConnectivityManager.TYPE_MOBILE;
				}
				// This returns a single bucket that holds the device totals for the window. A
				// RemoteException leaves both totals at zero.
				bucket = networkStatsManager.querySummaryForDevice(type, subscriberId, startTime, endTime);
				downloadBytes += bucket.getRxBytes();
				uploadBytes += bucket.getTxBytes();
			} catch(RemoteException ex) {

			}
		}
		// When both totals are zero, the list comes back empty and no zero record is added.
		if(downloadBytes > 0 || uploadBytes > 0) {
			SyncRecord deviceDataUsage = new SyncRecord();
			// Download bytes go into startTime, upload bytes into endTime, and the window start
			// into retryAfter.
			deviceDataUsage.startTime = downloadBytes;
			deviceDataUsage.endTime = uploadBytes;
			deviceDataUsage.retryAfter = startTime;
			dataUsage.add(deviceDataUsage);
		}
		return dataUsage;
	}

	@Override
	public long getGranularity() {
		// Types 1 and 2 report 1, type 3 reports 2, and other types report 0.
		if(networkType == 1 || networkType == 2) {
			return 1;
		} else if(networkType == 3) {
			return 2;
		}
		return 0;
	}
}
