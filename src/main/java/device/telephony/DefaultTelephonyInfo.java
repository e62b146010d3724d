/*
 * Supplies telephony details for the primary SIM from the latest sample held by a
 * DeviceStatusProvider, not from a live system query. Only the SIM serial number and subscription
 * ID are filled in; every other getter returns null. buildCard also returns null, so no
 * notification card comes from this builder.
 */
package device.telephony;

import android.content.Context;

import model.NotificationRecord;
import app.data.DeviceNetwork;
import app.notice.ContentItem;
import app.notify.NotificationCardBuilder;
import app.status.DeviceStatusProvider;

public class DefaultTelephonyInfo extends NotificationCardBuilder implements TelephonyInfoSource {
	
    public DefaultTelephonyInfo(DeviceStatusProvider deviceStat) {
        super(deviceStat);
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
        // Casts the inherited context field to DeviceStatusProvider, so that field must hold one
        // or the cast throws.
        DeviceNetwork deviceNetwork = ((DeviceStatusProvider)this.context).getLatestSample();
        return null != deviceNetwork ? deviceNetwork.simSerialNumber : null;
    }

    @Override
    public int getSubscriptionId() {
        DeviceNetwork deviceNetwork = ((DeviceStatusProvider)this.context).getLatestSample();
        // A null sample or a null ID gives 0. Otherwise the stored text is parsed, e.g. "3" gives
        // 3, and text that is not an integer throws NumberFormatException.
        return null != deviceNetwork && null != deviceNetwork.subscriptionId ? Integer.parseInt(deviceNetwork.subscriptionId) : 0;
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
