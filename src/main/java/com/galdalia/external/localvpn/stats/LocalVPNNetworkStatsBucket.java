/*
 * One traffic sample: begin and end timestamps with received and sent byte counts. The native
 * stats calls in LocalVPNStatsManager return arrays of these.
 */
package com.galdalia.external.localvpn.stats;

public class LocalVPNNetworkStatsBucket {

    public long mBeginTimeStamp;
    public long mEndTimeStamp;
    public long mRxBytes;
    public long mTxBytes;

    public long getmBeginTimeStamp() {
        return mBeginTimeStamp;
    }

    public long getmEndTimeStamp() {
        return mEndTimeStamp;
    }

    public long getmRxBytes() {
        return mRxBytes;
    }

    public long getmTxBytes() {
        return mTxBytes;
    }
}
