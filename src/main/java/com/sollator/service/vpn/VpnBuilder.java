package com.sollator.service.vpn;

import android.content.pm.PackageManager;
import android.net.VpnService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The VPN interface's settings. Two builders with the same settings are equal, so a reload with
 * unchanged settings keeps the running interface.
 */
public class VpnBuilder extends VpnService.Builder {
    public String session;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> allowedApps = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();

    public VpnBuilder(ServiceVpn vpn, Object unused) {
        // VpnService.Builder is an inner class, so the service instance is passed as its enclosing
        // object.
        vpn.super();
    }

    @Override
    public VpnService.Builder setSession(String session) {
        this.session = session;
        return super.setSession(session);
    }

    public void addVpnAddress(String address, int prefixLength) {
        // The string form is recorded before numeric parses the address, so it appears in the list
        // even if the parse throws.
        addresses.add(address + "/" + prefixLength);
        addAddress(numeric(address), prefixLength);
    }

    public void addVpnRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        addRoute(numeric(address), prefixLength);
    }

    /** A numeric address (no name lookup). */
    private static InetAddress numeric(String address) {
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            // An address that cannot be resolved becomes an unchecked IllegalArgumentException
            // carrying that address.
            throw new IllegalArgumentException(address, e);
        }
    }

    @Override
    public VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        allowedApps.add(packageName);
        return super.addAllowedApplication(packageName);
    }

    /**
     * This is not an override, so a direct addDisallowedApplication call is not recorded.
     */
    public void addDisallowedApp(String packageName) throws PackageManager.NameNotFoundException {
        disallowedApps.add(packageName);
        addDisallowedApplication(packageName);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VpnBuilder)) return false;
        VpnBuilder that = (VpnBuilder) other;
        // Lists compare in order, so the same apps added in a different order make two builders
        // unequal.
        return Objects.equals(session, that.session) && addresses.equals(that.addresses) && routes.equals(that.routes)
                && allowedApps.equals(that.allowedApps) && disallowedApps.equals(that.disallowedApps);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal builders always hash alike.
        return Objects.hash(session, addresses, routes, allowedApps, disallowedApps);
    }
}
