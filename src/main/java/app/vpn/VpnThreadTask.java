/*
 * Runs one tunnel on a background thread: it hands the descriptor's file descriptor, the shared
 * native context and the tunnel id to runTunnel.
 */
package app.vpn;

import android.os.ParcelFileDescriptor;

import com.galdalia.external.localvpn.ServiceLocalVPN;

public class VpnThreadTask implements Runnable {
	public final ServiceLocalVPN vpn;
	public final ParcelFileDescriptor descriptor;
	public final int tunnelId;
	
	public VpnThreadTask(ServiceLocalVPN vpn, ParcelFileDescriptor descriptor, int tunnelId) {
		this.vpn = vpn;
		this.descriptor = descriptor;
		this.tunnelId = tunnelId;
	}
	@Override
	public void run() {
		ServiceLocalVPN.runTunnel(this.vpn, ServiceLocalVPN.nativeContext, this.descriptor.getFd(), false, this.tunnelId);
		// Cleared only after runTunnel returns; if it throws, tunnelThread keeps its value.
		this.vpn.tunnelThread = null;
	}
}
