/*
 * Holds the SIM and network state of one device; each field with the dual prefix repeats a value
 * for the second SIM, and the roaming flags are boxed, so they can be null.
 */
package app.data;

/**
 * The mobile network state of a device, for both SIMs.
 */
public class DeviceNetwork {
    public long id;
    public long deviceId;
    public String creationTime;
    public String lastModificationTime;
    public String telephoneNumber;
    public String simCarrier;
    public String simMcc;
    public String simMnc;
    public String usedCarrier;
    public String usedMcc;
    public String usedMnc;
    public String dualTelephoneNumber;
    public String dualSimCarrier;
    public String dualSimMcc;
    public String dualSimMnc;
    public String dualUsedCarrier;
    public String dualUsedMcc;
    public String dualUsedMnc;
    public String carrierSettingsVersion;
    public String iccId;
    public String dualSimIcc;
    public String simZone;
    public String dualSimZone;
    public Boolean isRoaming;
    public Boolean dualIsRoaming;
}
