/*
 * Reads per-app traffic totals and closed-socket statistics from JNI native methods. Each method
 * picks the Wi-Fi or mobile native call by interface type and copies the returned array into a new
 * list. The network path first resolves a package name to its uid through PackageManager. Both
 * methods return null rather than an empty list when the type matches neither interface or the
 * native call yields null. The network path also returns null when the package is unknown.
 */
package com.galdalia.external.localvpn.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class LocalVPNStatsManager implements ILocalVPNStatsManager{
    /**
     * Dump network stats for different interface types.
     */
    public List<LocalVPNNetworkStatsBucket> dumpNetworkStats(Context context, InterfaceType type, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for no extra metadata because only the uid is read. An unknown package
            // throws NameNotFoundException, which falls through to the null return below.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            LocalVPNNetworkStatsBucket[] networkStats = null;
            List<LocalVPNNetworkStatsBucket> list = null;

            // A null type, or any other value, leaves networkStats null, so the method returns
            // null.
            if (type == InterfaceType.WIFI)
                networkStats = jni_get_wifi_network_stats(info.uid);
            else if ( type == InterfaceType.MOBILE)
                networkStats = jni_get_mobile_data_network_stats(info.uid);

            // A null array from native code stays a null list, while an empty array gives an empty
            // list.
            if (networkStats != null) {
                list = new ArrayList<>();
                for (int i = 0; i < networkStats.length; i++)
                    list.add(networkStats[i]);
            }
            return list;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
    /**
     * Dump terminated socket stats for different interface types.
     */
    public List<LocalVPNSocketStatsBucket> dumpSocketStats(Context context, InterfaceType type, SocketState socketState) {
        LocalVPNSocketStatsBucket[] socketStats = null;
        List<LocalVPNSocketStatsBucket> list = null;

        // Wi-Fi and mobile each have their own native call; any other type leaves socketStats null
        // and the method returns null.
        if (type == InterfaceType.WIFI)
            socketStats = jni_get_closed_wifi_sockets_stats();
        else if (type == InterfaceType.MOBILE)
            socketStats = jni_get_closed_mobile_data_sockets_stats();

        if (socketStats != null) {
            list = new ArrayList<>();
            for (int i = 0; i < socketStats.length; i++)
                list.add(socketStats[i]);
        }
        return list;
    }

    /**
     * These are bound through JNI, and the uid int is widened to long for the call.
     */
    private native LocalVPNNetworkStatsBucket[] jni_get_wifi_network_stats(long uid);
    private native LocalVPNNetworkStatsBucket[] jni_get_mobile_data_network_stats(long uid);
    private native LocalVPNSocketStatsBucket[] jni_get_closed_wifi_sockets_stats();
    private native LocalVPNSocketStatsBucket[] jni_get_closed_mobile_data_sockets_stats();

};
