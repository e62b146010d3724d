/*
 * Answers two device queries for the TelephonyInfo interface: the SIM serial number, and whether
 * the network in use carries cellular traffic. getSimSerial chooses its source from a privileged
 * phone-state permission check and the SDK level. isNetworkConnected chooses which network to
 * inspect depending on whether VPN policy allows the local VPN. Both read system services from the
 * stored context on every call, so that context must be set before either method runs.
 */
package network.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galdalia.external.localvpn.ServiceLocalVPN;

import compat.BuildCheck;
import info.TelephonyInfo;
import app.task.PendingTaskManager;
import telephony.DataSender;
import app.location.LocationPermissions;
import vpn.VpnPolicy;

public class NetworkInfoProvider implements TelephonyInfo {

    public Context context;

    public NetworkInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getSimSerial() {

        TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null when no source yields a serial, including when a SecurityException is thrown,
        // so callers must handle a null result.
        String serial = null;
        try {
            if (LocationPermissions.isReadPrivilegedPhoneStateGranted(context)) {
                // With the privileged permission, API 31 and above read the serial from
                // DataSender's current subscription, while older levels ask TelephonyManager
                // directly.
                if (BuildCheck.isAtLeastSdk31()) {
                    var simSubscription = DataSender.getInstance(context).getSubscription();
                    if (simSubscription != null) {
                        serial = simSubscription.serialNumber;
                    }
                } else {
                    if (telManager != null) {
                        serial = telManager.getSimSerialNumber();
                    }
                }
            } else {
                // Without the permission, DataSender's subscription is the only source, whatever
                // the SDK level.
                var simSubscription = DataSender.getInstance(context).getSubscription();
                if (simSubscription != null) {
                    serial = simSubscription.serialNumber;
                }
            }
        } catch (SecurityException ex) {
        }

        return serial;
    }

    @Override
    public boolean isNetworkConnected() {
        Network activeNetwork = null;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Below API 23, activeNetwork stays null and the legacy TYPE_MOBILE branch below makes
            // the decision instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When VPN policy allows it, the network to inspect comes from getDefaultNetwork
                // of the local VPN service instead of getActiveNetwork.
                if (VpnPolicy.allowVPN(PendingTaskManager.getInstance(context).context)) {
                    PendingTaskManager.getInstance(context);
                    activeNetwork = ServiceLocalVPN.getDefaultNetwork(cm);
                } else {
                    activeNetwork = cm.getActiveNetwork();
                }
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activeNetwork != null)
                    {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        // True only when the chosen network has cellular transport, so a
                        // Wi-Fi-only network or null capabilities give false.
                        return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                    return false;
                } else {
                    // Legacy path: only the connected state of the mobile network type counts.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    return networkInfo != null && networkInfo.isConnected();
                }
            }
        }
        return false;
    }
}
