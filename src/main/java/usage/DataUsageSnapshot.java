/*
 * Holds one stored usage snapshot: a time span, the bytes downloaded and uploaded, and the
 * connection type they were measured on.
 */
package usage;

import app.connection.ConnectionType;

/**
 * Data the device used over one connection type in a time span (DeviceDataUsageSnapshot row).
 */
public class DataUsageSnapshot {
    public Long id;
    public String fromTime;
    public String toTime;
    public String sourceInfo;
    public Long downloaded;
    public Long uploaded;
    public ConnectionType source;
}
