/*
 * Handles a "reload_vpn" broadcast: on Lollipop or later, with the device linked and running mode
 * 1, it queues a retry of the pending tasks, stores the block-device flag on the task manager,
 * then starts MonitorService with the same action. A VpnNotPreparedException with error code 1 is
 * reported to MonitorService as a removed VPN, and a failed service start is only printed.
 */
package com.sollator.controller.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.device.DeviceEnrollment;

import app.task.PendingTaskManager;
import app.task.RetryTask;

import com.sollator.service.MonitorService;

import app.monitor.receiver.ServiceException;
import app.vpn.VpnNotPreparedException;
import app.location.AppPreferences;

import java.util.List;

public class BlockScheduleChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check on the action must come before compareTo, or a broadcast without an
        // action would throw here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppPreferences.isDeviceLinked(context) && AppPreferences.getRunningMode(context) == 1 && null!=intent.getAction() && intent.getAction().compareTo("reload_vpn")==0) {
            String[] packagesToBlock = intent.getStringArrayExtra("package_names_to_block");
            boolean shouldBlockDevice = intent.getBooleanExtra("block_device", false);
            try {
                PendingTaskManager manager = PendingTaskManager.getInstance(context);
                if (!DeviceEnrollment.vpnUpdatesDisabled) {
                    List<Object> pendingTasks = manager.snapshot();
                    manager.executor.execute(new RetryTask(manager, pendingTasks));
                }
                if (!DeviceEnrollment.vpnUpdatesDisabled) {
                    // The extra defaults to false, so a broadcast without it sets running to
                    // false.
                    manager.running = shouldBlockDevice;
                }
            } catch (VpnNotPreparedException e) {
                if (e.errorCode == 1) {
                    MonitorService.reportVpnRemoved(context, true);
                    //set VPN permission state
                }
            }
            // The service is started whether or not the VPN exception was caught above.
            Intent service = new Intent(context, MonitorService.class).setAction("reload_vpn");
            try {
                MonitorService.startServiceSafely(context, service);
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }
    }
}
