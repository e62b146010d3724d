/*
 * Pairs a Context with a timestamp and declares the NetworkType values.
 */
package network;

import android.content.Context;

public class NetworkStatus {
		public Context context;
		public long timestamp;

		public NetworkStatus(Context context, long timestamp) {
			this.context = context;
			this.timestamp = timestamp;
		}

	  public static enum NetworkType {
	    WIFI, MOBILEDATA, THETERING, TRAFFIC_STATS
	  }
}
