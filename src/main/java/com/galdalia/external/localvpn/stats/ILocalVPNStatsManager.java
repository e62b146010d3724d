/*
 * Contract for reading per-app traffic totals and closed-socket statistics, split by Wi-Fi or
 * mobile interface.
 */
package com.galdalia.external.localvpn.stats;

import android.content.Context;

import java.util.List;

public interface ILocalVPNStatsManager {
    enum InterfaceType{
        WIFI,
        MOBILE
    };

    enum SocketType{
        UDP,
        TCP,
        ICMP,
        ICMPv6
    };

    enum SocketState{
        ESTABLISHED,
        CLOSED
    };

    /**
     * The shown implementation resolves this string as a package name to look up the app's uid.
     */
    List<LocalVPNNetworkStatsBucket> dumpNetworkStats(Context context, InterfaceType type, String uid);

    List<LocalVPNSocketStatsBucket> dumpSocketStats(Context context, InterfaceType type, SocketState socketState);


};
