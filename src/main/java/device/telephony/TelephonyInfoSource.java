/*
 * Read-only view of one SIM's and network's telephony details; the implementations shown return
 * null, or 0 for the subscription ID, when a value is unavailable.
 */
package device.telephony;

public interface TelephonyInfoSource {

    String getNetworkName();

    String getMcc();

    String getMnc();

    String getSimMcc();

    Boolean isRoaming();

    String getSimMnc();

    String getSimOperatorName();

    String getPhoneNumber();

    String getSimSerialNumber();

    int getSubscriptionId();

    Integer getSlotIndex();

    Boolean isDataEnabled();
}
