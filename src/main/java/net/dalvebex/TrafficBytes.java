package net.dalvebex;

import c7.b_2;

import java.util.HashMap;

public class TrafficBytes {

    /**
     * Each field carries its annotated name, and the two tethering names are spelled "thetering",
     * unlike their fields.
     */
    @b_2("totalReceivedBytes")
    public long totalReceivedBytes;

    @b_2("totalTransitedBytes")
    public long totalTransitedBytes;
    @b_2("mobileReceivedBytes")
    public long mobileReceivedBytes;
    @b_2("mobileTransitedBytes")
    public long mobileTransitedBytes;
    @b_2("mobileBytesMap")
    public HashMap<String, l0.b_2<Long, Long>> mobileBytesMap;
    @b_2("theteringReceivedBytes")
    public long tetheringReceivedBytes;
    @b_2("theteringTransitedBytes")
    public long tetheringTransitedBytes;

    /**
     * This constructor leaves mobileBytesMap null and both tethering counts at zero.
     */
    public TrafficBytes(long totalReceivedBytes, long totalTransitedBytes,
                        long mobileReceivedBytes, long mobileTransitedBytes) {
        this.totalReceivedBytes = totalReceivedBytes;
        this.totalTransitedBytes = totalTransitedBytes;
        this.mobileReceivedBytes = mobileReceivedBytes;
        this.mobileTransitedBytes = mobileTransitedBytes;
    }

    /**
     * This constructor leaves mobileReceivedBytes and mobileTransitedBytes at zero.
     */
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
