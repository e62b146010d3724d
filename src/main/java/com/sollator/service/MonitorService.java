/*
 * Keeps the settings observers running for as long as the service lives. Each reload_vpn start
 * recomputes the blocked packages from LocalDatabase: an app is blocked by its own flag or by any
 * of its listed schedules that is active at the NTP time. The list goes to ServiceVpn as a reload,
 * or as a stop when it is empty. nextScheduleChange then finds the next moment a schedule flips,
 * and the reload alarm is set for it, so this same path runs again at that moment.
 */
package com.sollator.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sollator.service.vpn.ServiceVpn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.monitor.ObserverManager;
import app.data.ApplicationRecord;
import app.data.BlockScheduleRecord;
import app.database.LocalDatabase;
import app.device.SyncManager;
import app.lock.AppLockManager;
import app.location.AppPreferences;
import app.location.TimeUtils;
import app.lock.LockHelper;
import app.monitor.receiver.ServiceException;
import app.task.PendingTaskManager;
import ntp.NtpClock;

/**
 * The child device's monitor service. It runs the settings monitors, and on reload_vpn it works
 * out which apps are blocked now (by the parent, or by one of their schedules) and has the VPN cut
 * them off the network, and sets the next reload for when one of the phone's schedules starts or ends.
 */
public class MonitorService extends Service {
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    public ObserverManager observerManager;

    /**
     * Wraps the IllegalStateException that startService can throw, for example when the app may
     * not start services from the background, in a checked ServiceException so that callers must
     * handle it.
     */
    public static void startServiceSafely(Context context, Intent intent) throws ServiceException {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            throw new ServiceException(e);
        }
    }

    /** Reports that the VPN was taken away. */
    public static void reportVpnRemoved(Context context, boolean syncNow) {
        SyncManager.syncPermissionState(context, "VPN", "Removed", syncNow);
    }

    /** Starts watching the device's settings, which go to the backend as they change. */
    @Override
    public void onCreate() {
        super.onCreate();
        observerManager = new ObserverManager(this);
        observerManager.start();
    }

    @Override
    public void onDestroy() {
        observerManager.stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other start, including the null intent of a sticky restart, only keeps the service
        // and its observers alive.
        if (intent != null && "reload_vpn".equals(intent.getAction())) {
            String[] packages = blockedPackages(this);
            // With nothing to block, the VPN is stopped rather than reloaded with an empty list.
            Intent vpn = new Intent(this, ServiceVpn.class)
                    .putExtra("Command", packages.length > 0 ? ServiceVpn.Command.reload : ServiceVpn.Command.stop)
                    .putExtra("package_names_to_block", packages);
            startService(vpn);
            // Reads the same clock as blockedPackages, so both work from the same idea of now.
            long next = nextScheduleChange(this, NtpClock.getInstance(this).readTime());
            // A result of 0 means none of this phone's schedules changes state within the scanned
            // days, so any earlier alarm is cancelled.
            if (next > 0) {
                PendingTaskManager.setReloadAlarm(this, next);
            } else {
                PendingTaskManager.cancelReloadAlarm(this);
            }
        }
        // Sticky, so the system restarts the service after killing it, passing a null intent.
        return START_STICKY;
    }

    /** This phone's applications: those of its own Device row. */
    public static List<ApplicationRecord> phoneApplications(Context context) {
        // An unknown identifier falls back to device id 0.
        Long deviceId = LocalDatabase.getDeviceIdByIdentifier(context, AppPreferences.getNewDeviceIdentifier(context));
        return LocalDatabase.getApplicationsByDevice(deviceId == null ? 0 : deviceId, context);
    }

    /** The apps that are blocked at this moment, apart from the one the child just unlocked. */
    public static String[] blockedPackages(Context context) {
        // Read once, so every schedule is tested against the same instant.
        long now = NtpClock.getInstance(context).readTime();
        List<BlockScheduleRecord> schedules = LocalDatabase.getBlockSchedules(context);
        List<String> packages = new ArrayList<>();
        for (ApplicationRecord app : phoneApplications(context)) {
            String name = app.info == null ? null : app.info.appIdentifier;
            // Skips apps without an identifier. Also skips AppLockManager.unlockedPackage, so the
            // app just unlocked stays reachable.
            if (name == null || name.equals(AppLockManager.unlockedPackage)) continue;
            // Starts from the parent's direct block. A schedule can only add a block, never lift
            // one.
            boolean blocked = app.blocked;
            List<String> ids = LockHelper.parseBlockIds(app.blockedRange);
            for (BlockScheduleRecord schedule : schedules) {
                // Ids are compared as strings: schedule 12 matches an entry "12" from
                // parseBlockIds. Any one matching schedule that is active now is enough to block
                // the app.
                if (ids.contains(String.valueOf(schedule.id)) && LockHelper.isBlockedAt(schedule, now)) blocked = true;
            }
            if (blocked) packages.add(name);
        }
        return packages.toArray(new String[0]);
    }

    /** The first time after now at which one of this phone's block schedules starts or ends; 0 when none does. */
    public static long nextScheduleChange(Context context, long now) {
        // The union of schedule ids across all apps. Duplicates do no harm, since the ids are only
        // tested with contains.
        List<String> ids = new ArrayList<>();
        for (ApplicationRecord app : phoneApplications(context)) {
            ids.addAll(LockHelper.parseBlockIds(app.blockedRange));
        }
        // false: the device's own time zone, as LockHelper.isBlockedAt reads the schedules.
        long today = TimeUtils.startOfDayMillis(now, false);
        long next = 0;
        for (BlockScheduleRecord schedule : LocalDatabase.getBlockSchedules(context)) {
            if (!ids.contains(String.valueOf(schedule.id))) continue;
            // Tries each schedule's start and end time on today and on each of the next seven
            // days, so a change up to a week ahead is found. Example: a 08:00–15:00 schedule
            // checked at 16:00 yields tomorrow's 08:00, provided isBlockedAt flips there.
            for (int day = 0; day <= 7; day++) {
                for (long timeOfDay : new long[]{schedule.fromTime, schedule.toTime}) {
                    long at = today + TimeUnit.DAYS.toMillis(day) + timeOfDay;
                    // A boundary counts only if the blocked state differs from one second earlier.
                    // A time on a day the schedule does not run, or one where the state is the
                    // same on both sides, is ignored.
                    boolean changes = LockHelper.isBlockedAt(schedule, at) != LockHelper.isBlockedAt(schedule, at - 1000);
                    // Keeps the earliest change that is strictly in the future. The value 0
                    // doubles as "none found".
                    if (at > now && changes && (next == 0 || at < next)) next = at;
                }
            }
        }
        return next;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }
}
