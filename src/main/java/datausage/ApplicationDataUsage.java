/*
 * A plain record with no behaviour. The Long counts may be null, unlike id, and the time bounds
 * are kept as strings.
 */
package datausage;

import app.connection.ConnectionType;

/**
 * Data an app used over one connection type in a time span.
 */
public class ApplicationDataUsage {
    public long id;
    public String appIdentifier;
    public String fromTime;
    public String toTime;
    public String sourceInfo;
    public Long downloaded;
    public Long uploaded;
    public Long downloadedBackground;
    public Long uploadedBackground;
    public ConnectionType source;
}
