/*
 * Listens for connectivity events and keeps the service's view of the network current. It updates
 * a shared per-network capability map, tracks whether the default network is connected, whether
 * the network is metered and which DNS servers it uses, and calls vpn.reload when these change. On
 * API 23+ with network checking enabled, each event also starts the tunnel if the service is
 * waiting for a network and isNetworkReady reports true.
 */
package app.vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import com.galdalia.external.localvpn.ServiceLocalVPN;

import util.RecordFactory;

import java.net.InetAddress;
import java.util.List;

public class NetworkMonitor extends ConnectivityManager.NetworkCallback
{
	public final ServiceLocalVPN vpn;
	public final ConnectivityManager manager;
	/**
	 * Null until a callback first checks it; holds whether the default network was connected at
	 * the last check.
	 */
	public Boolean defaultNetworkVpn = null;
	/**
	 * Last seen NOT_METERED value; null means no capabilities have been seen yet, so the first
	 * report is stored without a reload.
	 */
	public Boolean capabilityFlag = null;
	/**
	 * Last DNS list seen on API 26+, kept to spot changes in onLinkPropertiesChanged.
	 */
	public List<InetAddress> dnsServers = null;
	
	public NetworkMonitor(ServiceLocalVPN vpn, ConnectivityManager manager) {
		super();
		this.vpn = vpn;
		this.manager = manager;
	}
	
	@Override
	public void onAvailable(Network network) {
		ConnectivityManager cm = (ConnectivityManager)vpn.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Network net = ServiceLocalVPN.getDefaultNetwork(cm);
		defaultNetworkVpn = RecordFactory.isConnected(vpn, net);
		final NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
		if (capabilities != null) {
			// The map is static and shared, so every put or remove locks on the map itself.
			synchronized (ServiceLocalVPN.networkCapabilitiesMap) {
                ServiceLocalVPN.networkCapabilitiesMap.put(network, capabilities);
            }
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ServiceLocalVPN.networkCheckEnabled) {
            final boolean exclude = ServiceLocalVPN.isNetworkReady(vpn, cm);
            // Testing and clearing waitingForNetwork under one lock on this monitor keeps
            // concurrent callbacks from starting the tunnel twice; without a descriptor the flag
            // stays set for a later event.
            synchronized (this) {
                if (vpn.waitingForNetwork && exclude) {
                    if (ServiceLocalVPN.vpnDescriptor != null) {
                        vpn.waitingForNetwork = false;
                        ServiceLocalVPN.startTunnel(vpn, ServiceLocalVPN.vpnDescriptor);
                    }
                }
            }
        }

		// onAvailable reloads on every call, whatever changed.
		vpn.reload(vpn);
	}
	
	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
		// A network with neither transport, such as ethernet, leaves the interface type as it was.
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
            vpn.set_interface_type(0);
        else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            vpn.set_interface_type(1);

		synchronized (ServiceLocalVPN.networkCapabilitiesMap) {
            ServiceLocalVPN.networkCapabilitiesMap.put(network, capabilities);
        }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ServiceLocalVPN.networkCheckEnabled) {
			final boolean exclude = ServiceLocalVPN.isNetworkReady(vpn, manager);
			synchronized (this) {
				if (vpn.waitingForNetwork && exclude) {
					if (ServiceLocalVPN.vpnDescriptor != null) {
						vpn.waitingForNetwork = false;
						ServiceLocalVPN.startTunnel(vpn, ServiceLocalVPN.vpnDescriptor);
					}
				}
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final ConnectivityManager cm = (ConnectivityManager)vpn.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Network net = ServiceLocalVPN.getDefaultNetwork(cm);
			boolean connected = RecordFactory.isConnected(vpn, net);
            if (connected) {
                // Reloads only on a move from unknown or false to connected; a disconnected result
                // leaves defaultNetworkVpn unchanged here.
                if ((defaultNetworkVpn == null) || (!defaultNetworkVpn)) {
                    defaultNetworkVpn = connected;
                    vpn.reload(vpn);
                }
            }
		}
        // Reload when the metered state of the network changes
        final boolean capabilityFlagCurrent = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
		// Example: a first metered report stores false with no reload; a later report with
		// NOT_METERED true differs, so the service reloads and true is stored.
		if ((capabilityFlag == null) || (!capabilityFlag.equals(capabilityFlagCurrent))) {
            if (capabilityFlag != null)
                vpn.reload(vpn);
			capabilityFlag = capabilityFlagCurrent;
		}
	}
	
	@Override
	public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
		List<InetAddress> dnsServers_new = linkProperties.getDnsServers();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The check is order-sensitive, so [a, b] against [b, a] counts as a change; below API
            // 26 nothing is stored or compared and no reload happens.
            boolean dns_list_equals = (this.dnsServers != null) && (dnsServers_new != null) && (this.dnsServers.size() == dnsServers_new.size());
            if (dns_list_equals) {
                for (int i = 0; i < dnsServers_new.size(); i++) {
                    if (!this.dnsServers.get(i).equals(dnsServers_new.get(i))) {
                        dns_list_equals = false;
                        break;
                    }
                }
            }

            // A null list on either side counts as a change, so the first call on API 26+ always
            // reloads because dnsServers starts null.
            if (!dns_list_equals) {
                this.dnsServers = dnsServers_new;

                vpn.reload(vpn);
            }
        }
	}
	
	@Override
	public void onLost(Network network) {
		Log.i(ServiceLocalVPN.TAG, "Lost network=" + network);

        ConnectivityManager cm = (ConnectivityManager)vpn.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Network net = ServiceLocalVPN.getDefaultNetwork(cm);
		defaultNetworkVpn = RecordFactory.isConnected(vpn, net);
		// Drops the lost network's entry so the shared map holds only networks still reported.
		synchronized (ServiceLocalVPN.networkCapabilitiesMap) {
            ServiceLocalVPN.networkCapabilitiesMap.remove(network);
        }
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ServiceLocalVPN.networkCheckEnabled) {
            final boolean exclude = ServiceLocalVPN.isNetworkReady(vpn, cm);
            synchronized (this) {
                if (vpn.waitingForNetwork && exclude) {
                    if (ServiceLocalVPN.vpnDescriptor != null) {
                        vpn.waitingForNetwork = false;
                        ServiceLocalVPN.startTunnel(vpn, ServiceLocalVPN.vpnDescriptor);
                    }
                }
            }
        }

       	// onLost reloads on every call.
       	vpn.reload(vpn);
	}
}
