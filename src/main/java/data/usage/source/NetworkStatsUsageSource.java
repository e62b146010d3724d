/*
 * Queries per-app traffic from the platform NetworkStatsManager for WiFi or mobile over a time
 * window. It returns one record per UID, combining all buckets for that UID. Foreground bytes are
 * placed in the download and upload fields. Background bytes go into the fields named for packets,
 * which hold byte counts here.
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
import java.util.HashMap;
import java.util.List;

public class NetworkStatsUsageSource implements HistoryConfig {

	public Context context;
	public String subscriberId;
	public int networkType;

	public NetworkStatsUsageSource(Context context, int networkType, String subscriberId) {
		this.context = context;
		this.networkType = networkType;
		this.subscriberId = subscriberId;
	}

	@Override
	public long getTotal() {
		return NtpClock.getInstance(context).readTime();
	}

	@Override
	public List<SyncRecord> queryUsage(long startTime, long endTime) {
		HashMap<String, SyncRecord> hashMap = new HashMap<String, SyncRecord>();
		NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
		int type = -1;
		// Any networkType other than 1 or 2 leaves type at -1, which is passed to querySummary
		// unchanged.
		if(networkType == 1) {
			type = ConnectivityManager.TYPE_WIFI;
		} else if(networkType == 2) {
			type = ConnectivityManager.TYPE_MOBILE;
		}
		NetworkStats networkStats = null;
		try {
			// On a RemoteException, networkStats stays null and an empty list is returned.
			networkStats = networkStatsManager.querySummary(type, subscriberId, startTime, endTime);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(networkStats != null) {
			NetworkStats.Bucket bucket = new NetworkStats.Bucket();
			Long downloadBytes;
			Long uploadBytes;
			Long downloadPackets;
			Long uploadPackets;
			while (networkStats.hasNextBucket()) {
				networkStats.getNextBucket(bucket);
				// The counters are reset for each bucket, so a bucket fills either the foreground
				// pair or the background pair, never both.
				downloadBytes = downloadPackets = uploadBytes = uploadPackets = 0L;
				long rxBytes = bucket.getRxBytes();
				long txBytes = bucket.getTxBytes();
				boolean isForeground = false;
				// Any state other than STATE_FOREGROUND, such as background or default, is counted
				// as background.
				if(NetworkStats.Bucket.STATE_FOREGROUND == bucket.getState()) {
					isForeground = true;
				}
				if(isForeground) {
					downloadBytes = rxBytes;
					uploadBytes = txBytes;
				} else {
					downloadPackets = rxBytes;
					uploadPackets = txBytes;
				}
				SyncRecord applicationDataUsage = new SyncRecord();
				applicationDataUsage.message = Long.toString(bucket.getUid());
				applicationDataUsage.status = bucket.getUid();
				applicationDataUsage.startTime = downloadBytes;
				applicationDataUsage.endTime = uploadBytes;
				applicationDataUsage.elapsedMillis = downloadPackets;
				applicationDataUsage.sampleTime = uploadPackets;
				applicationDataUsage.retryAfter = startTime;
				// Buckets with the same UID are added into the first record. For example, a
				// foreground bucket of rx 100 and a background bucket of rx 40 for one UID give
				// startTime 100 and elapsedMillis 40.
				if(hashMap.get(Long.toString(bucket.getUid())) != null) {
					SyncRecord appUsage = hashMap.get(Long.toString(bucket.getUid()));
					appUsage.endTime += applicationDataUsage.endTime;
					appUsage.startTime += applicationDataUsage.startTime;
					appUsage.elapsedMillis += applicationDataUsage.elapsedMillis;
					appUsage.sampleTime += applicationDataUsage.sampleTime;
					hashMap.put(Long.toString(bucket.getUid()), appUsage);
				} else {
					hashMap.put(Long.toString(bucket.getUid()), applicationDataUsage);
				}
			}
			networkStats.close();
		}
		// The order of the records depends on the HashMap and is not sorted.
		return new ArrayList<SyncRecord>(hashMap.values());
	}

	@Override
	public long getGranularity() {
		// Always reports 2, whatever the networkType.
		return 2;
	}
}
