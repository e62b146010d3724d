/*
 * Gson-serialized snapshot of traffic byte counters. The two constructors fill different fields.
 * The first sets the totals and the mobile totals. The second sets the totals, the per-key
 * mobileBytesMap and the tethering counters. Any field the chosen constructor skips stays 0 or
 * null.
 */
package net.dalvebex;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class TrafficBytes {

    @SerializedName("totalReceivedBytes")
    public long totalReceivedBytes;

    @SerializedName("totalTransitedBytes")
    public long totalTransitedBytes;
    @SerializedName("mobileReceivedBytes")
    public long mobileReceivedBytes;
    @SerializedName("mobileTransitedBytes")
    public long mobileTransitedBytes;
    /**
     * Each map value is an l0.b_2 pair of two Long values, keyed by a string.
     */
    @SerializedName("mobileBytesMap")
    public HashMap<String, l0.b_2<Long, Long>> mobileBytesMap;
    /**
     * The JSON key is spelled thetering, unlike the field name; Gson reads and writes that key, so
     * changing it changes the serialized format.
     */
    @SerializedName("theteringReceivedBytes")
    public long tetheringReceivedBytes;
    @SerializedName("theteringTransitedBytes")
    public long tetheringTransitedBytes;

    public TrafficBytes(long totalReceivedBytes, long totalTransitedBytes,
                        long mobileReceivedBytes, long mobileTransitedBytes) {
        this.totalReceivedBytes = totalReceivedBytes;
        this.totalTransitedBytes = totalTransitedBytes;
        this.mobileReceivedBytes = mobileReceivedBytes;
        this.mobileTransitedBytes = mobileTransitedBytes;
    }

    public TrafficBytes(long totalReceivedBytes,
                        long totalTransitedBytes,
                        HashMap<String, l0.b_2<Long, Long>> mobileBytesMap,
                        long tetheringReceivedBytes,
                        long tetheringTransitedBytes) {
        this.totalReceivedBytes=totalReceivedBytes;
        this.totalTransitedBytes=totalTransitedBytes;
        this.mobileBytesMap=mobileBytesMap;
        this.tetheringReceivedBytes=tetheringReceivedBytes;
        this.tetheringTransitedBytes=tetheringTransitedBytes;



    }
}
