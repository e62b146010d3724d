/*
 * Each connection kind carries a fixed display name that getDisplayName returns; for example,
 * MOBILE_DATA gives "MobileData".
 */
package app.connection;

/**
 * The connection data went over; the display name is what the database stores.
 */
public enum ConnectionType {
    WIFI("Wifi"),
    MOBILE_DATA("MobileData"),
    OTHER("Other"),
    TETHERING("Tethering");

    private final String displayName;

    ConnectionType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
