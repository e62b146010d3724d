/*
 * Reads live network and SIM details from the Android TelephonyManager. Where the build supports
 * subscriptions, the manager is narrowed to one active subscription chosen by index. The MCC and
 * MNC getters split the operator code into its first three digits and the rest. The phone number
 * and SIM serial number are read only after a permission check and come back null without the
 * permission; the slot index and data-enabled state are always null.
 */
package device.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import app.location.LocationPermissions;
import compat.context.ContextCompat;
import build.BuildCheck;
import telephony.util.SimUtils;

public class TelephonyInfo implements TelephonyInfoSource {

    public TelephonyManager telephonyManager;
    public Context context;

    /**
     * "phone" is the telephony service name. index picks an entry from the active subscription
     * list and must be below its size, or get throws IndexOutOfBoundsException. With a null or
     * empty list, the unscoped default manager is kept.
     */
    public TelephonyInfo(Context context, int index) {
        this.context = context;
        this.telephonyManager = (TelephonyManager)context.getSystemService("phone");
        if(BuildCheck.supportsSubscriptions()) {
            List subscriptionInfoList = SimUtils.getActiveSubscriptions(context);
            if(subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                this.telephonyManager = this.telephonyManager.createForSubscriptionId(((SubscriptionInfo)subscriptionInfoList.get(index)).getSubscriptionId());
            }
        }
    }
	@Override
    public String getNetworkName() {
        return this.telephonyManager.getNetworkOperatorName();
    }

    @Override
    public String getMcc() {
        String mccmnc = this.telephonyManager.getNetworkOperator();
        // The operator code is MCC followed by MNC, e.g. "310260". The first three characters
        // become "310", and Integer.valueOf drops leading zeros, so "001" becomes "1". Text
        // shorter than three characters makes substring throw.
        return mccmnc != null && mccmnc.compareTo("") != 0 ? Integer.valueOf(mccmnc.substring(0, 3)).toString() : null;
    }

    @Override
    public String getMnc() {
        // For "310260" the MNC is the remainder, "260"; it is two or three digits long.
        String mccmnc = this.telephonyManager.getNetworkOperator();
        // Kept as text, so MNC "01" keeps its leading zero.
        return mccmnc != null && mccmnc.compareTo("") != 0 ? mccmnc.substring(3) : null;
    }

    @Override
    public String getSimMcc() {
        String simMccmnc = this.telephonyManager.getSimOperator();
        // Same split as getMcc, but using the SIM's home operator instead of the registered
        // network.
        return simMccmnc != null && !simMccmnc.equals("") ? Integer.valueOf(simMccmnc.substring(0, 3)).toString() : null;
    }

    @Override
    public Boolean isRoaming() {
        return this.telephonyManager.isNetworkRoaming();
    }

    @Override
    public String getSimMnc() {
        String simMccmnc = this.telephonyManager.getSimOperator();
        return simMccmnc != null && !simMccmnc.equals("") ? simMccmnc.substring(3) : null;
    }

    @Override
    public String getSimOperatorName() {
        return this.telephonyManager.getSimOperatorName();
    }

    @Override
    @SuppressLint(value={"MissingPermission"})
    public String getPhoneNumber() {
        // From Android 11 on, the number is returned only if the read-phone-numbers check passes;
        // otherwise the result is null without querying the manager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !LocationPermissions.isReadPhoneNumbersGranted(this.context)) {
            return null;
        }
        return this.telephonyManager.getLine1Number();
    }

    @Override
    @SuppressLint(value={"MissingPermission"})
    public String getSimSerialNumber() {
        String serial = null;
        // 0 is PERMISSION_GRANTED. Without READ_PHONE_STATE the serial stays null.
        if(ContextCompat.checkSelfPermission(this.context, "android.permission.READ_PHONE_STATE") == 0) {
            serial = this.telephonyManager.getSimSerialNumber();
        }
        return serial;
    }

	@Override
    public int getSubscriptionId() {
        return 0;
    }

    @Override
    public Integer getSlotIndex() {
        return null;
    }

    @Override
    public Boolean isDataEnabled() {
        return null;
    }
}
