/*
 * Serializes VPN commands onto the handler's looper. queueCommand turns an intent's Command into a
 * message whose what is the command's ordinal. handleMessage then either tears the interface down
 * or calls ServiceVpn.start with the package list, one message at a time in queue order.
 */
package com.sollator.service.vpn;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Runs the VPN's commands in order on the service's command thread: start and reload set the
 * interface up for the packages in "package_names_to_block", stop closes it and ends the service.
 */
public class CommandHandler extends Handler {
    public final ServiceVpn vpn;

    public CommandHandler(ServiceVpn vpn, Looper looper) {
        super(looper);
        this.vpn = vpn;
    }

    public void queueCommand(Intent intent) {
        // The intent must carry a Command extra; a missing one throws NullPointerException at
        // ordinal().
        ServiceVpn.Command command = (ServiceVpn.Command) intent.getSerializableExtra("Command");
        sendMessage(obtainMessage(command.ordinal(), intent));
    }

    @Override
    public void handleMessage(Message message) {
        Intent intent = (Intent) message.obj;
        try {
            // Stop closes the interface, clears currentBuilder so that the next start builds from
            // scratch, and ends the service.
            if (message.what == ServiceVpn.Command.stop.ordinal()) {
                if (vpn.vpnInterface != null) {
                    vpn.vpnInterface.close();
                    vpn.vpnInterface = null;
                }
                vpn.currentBuilder = null;
                ServiceVpn.running = false;
                vpn.stopSelf();
            } else {
                // Start and reload both take this branch.
                ServiceVpn.start(vpn, intent.getStringArrayExtra("package_names_to_block"));
                ServiceVpn.running = true;
            }
        } catch (IOException | RuntimeException e) {
            // A failed command is only logged, and running keeps whatever value it had before.
            Log.e("ServiceVpn", "Command failed", e);
        }
    }
}
