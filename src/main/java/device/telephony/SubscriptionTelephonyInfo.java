/*
 * Supplies telephony details for the other SIM from the latest DeviceStatusProvider sample,
 * reading its other-SIM fields. The constructor passes the provider to the superclass and also
 * keeps it in dataSource, which both getters read directly. Apart from the serial number and
 * subscription ID, every getter and buildCard returns null.
 */
package device.telephony;

import android.content.Context;

import model.NotificationRecord;
import app.data.DeviceNetwork;
import app.notice.ContentItem;
import app.notify.NotificationCardBuilder;
import app.status.DeviceStatusProvider;

public class SubscriptionTelephonyInfo extends NotificationCardBuilder implements TelephonyInfoSource {
    public DeviceStatusProvider dataSource;

    public SubscriptionTelephonyInfo(DeviceStatusProvider deviceStat) {
        super(deviceStat);
        this.dataSource = deviceStat;
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public String getMcc() {
        return null;
    }

    @Override
    public String getMnc() {
        return null;
    }

    @Override
    public String getSimMcc() {
        return null;
    }

    @Override
    public Boolean isRoaming() {
        return null;
    }

    @Override
    public String getSimMnc() {
        return null;
    }

    @Override
    public String getSimOperatorName() {
        return null;
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public String getSimSerialNumber() {
        DeviceNetwork deviceNetwork = this.dataSource.getLatestSample();
        // Uses otherSimSerialNumber, the counterpart of the primary-SIM field read by
        // DefaultTelephonyInfo. A null sample gives null.
        return null != deviceNetwork ? deviceNetwork.otherSimSerialNumber : null;
    }

    @Override
    public int getSubscriptionId() {
        DeviceNetwork deviceNetwork = this.dataSource.getLatestSample();
        // Parses otherSubscriptionId when both the sample and the ID are non-null, otherwise
        // returns 0. Non-numeric text throws NumberFormatException.
        return null != deviceNetwork && null != deviceNetwork.otherSubscriptionId ? Integer.parseInt(deviceNetwork.otherSubscriptionId) : 0;
    }

    @Override
    public Integer getSlotIndex() {
        return null;
    }

    @Override
    public Boolean isDataEnabled() {
        return null;
    }

    @Override
    public ContentItem buildCard(Context context, NotificationRecord cardConfig, int index) {
        return null;
    }
}
