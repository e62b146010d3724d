/*
 * Subclass of ServiceLocalVPN that adds static started and prepared flags and a check for whether
 * VPN consent was already granted.
 */
package app.vpn;

import android.content.Context;
import android.net.VpnService;

import com.galdalia.external.localvpn.ServiceLocalVPN;

public class LocalVpnService extends ServiceLocalVPN {
    public static boolean started = false;
    public static boolean prepared = false;

    public static boolean isVpnPrepared(Context context) {
        // VpnService.prepare returns null once consent exists, otherwise an Intent asking for it.
        return VpnService.prepare(context) == null;
    }
}
