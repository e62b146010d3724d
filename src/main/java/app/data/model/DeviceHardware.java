/*
 * Holds one device's hardware details; the memory and storage sizes and the SIM flag are boxed, so
 * each can be null.
 */
package app.data.model;

/**
 * The hardware of a device.
 */
public class DeviceHardware {
    public long id;
    public long deviceId;
    public String creationTime;
    public String lastModificationTime;
    public String cpu;
    public String imei;
    public String udid;
    public String meid;
    public String serialNumber;
    public String macAddress;
    public String bluetoothMacAddress;
    public String batteryHealth;
    public String modemFirmwareVersion;
    public String cellularTechnology;
    public Long ram;
    public Long internalStorage;
    public Long externalStorage;
    public Boolean sim;
}
