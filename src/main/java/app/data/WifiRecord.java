/*
 * Holds one seen network; hiddenSsid is boxed, so it can be null, and the record carries no device
 * id.
 */
package app.data;

/**
 * A Wi-Fi network the device saw (Wifi row).
 */
public class WifiRecord {
    public long id;
    public String creationTime;
    public String lastModificationTime;
    public String bssid;
    public String gatewayMac;
    public String ssid;
    public String security;
    public String status;
    public String reason;
    public Boolean hiddenSsid;
}
