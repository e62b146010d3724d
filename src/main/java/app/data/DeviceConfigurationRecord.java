/*
 * Holds one key-value setting of a device and its showNotification switch;
 * SyncManager.updateDeviceSetting creates and updates these.
 */
package app.data;

/**
 * One setting of a device (DeviceConfiguration row): key and value.
 */
public class DeviceConfigurationRecord {
    public long id;
    public long deviceId;
    public String key;
    public String value;
    public String lastModificationTime;
    public String deletionTime;
    public boolean showNotification;
}
