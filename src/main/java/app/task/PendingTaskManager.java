/*
 * Keeps one process-wide manager that holds three task lists, a running flag, a single-thread
 * executor and the application context, and offers static helpers. runWithRetry reruns work while
 * it throws VpnNotPreparedException. setReloadAlarm and cancelReloadAlarm handle one broadcast
 * alarm; both find it by the same receiver, action reload_vpn and request code 2000. snapshot
 * merges the three lists into one list without duplicates.
 */
package app.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.location.AppUtils;

import app.vpn.VpnNotPreparedException;

import com.sollator.controller.applock.BlockScheduleChangedReceiver;
import com.sollator.service.MonitorService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PendingTaskManager {
    /**
     * Set by the first getInstance call and returned by every later one.
     */
    public static PendingTaskManager instance;
    public List<Object> finished;
    public boolean running;
    public List<Object> retrying;
    public List<Object> waiting;
    public Context context;
    public ExecutorService executor;

    public PendingTaskManager(Context context) {
        this.waiting = new ArrayList<>();
        this.retrying = new ArrayList<>();
        this.finished = new ArrayList<>();
        this.running = false;
        this.executor = Executors.newSingleThreadExecutor();
        // Keeps the application context, not the one passed in, so this long-lived object does not
        // hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Runs the runnable up to five times on API 21+ and never below that. Only
     * VpnNotPreparedException is retried, with a 5 s pause after each failure, so the caller can
     * block about 25 s. Any other exception escapes at once. An interrupt during a pause ends the
     * retries with the interrupt flag set again.
     */
    public static void runWithRetry(PendingTaskManager manager, Runnable runnable) {
        Objects.requireNonNull(manager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean success = false;
            for (int attempt = 0; attempt < 5 && !success; attempt++) {
                try {
                    runnable.run();
                    success = true;
                } catch (VpnNotPreparedException e) {
                    // Error code 1 also reports the VPN as removed before the pause; other codes
                    // only pause.
                    if (e.errorCode == 1) {
                        MonitorService.reportVpnRemoved(manager.context, true);
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    /** Sends reload_vpn to BlockScheduleChangedReceiver at the time given; cancelReloadAlarm cancels it. */
    public static void setReloadAlarm(Context context, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BlockScheduleChangedReceiver.class).setAction("reload_vpn");
        // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there; FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its extras.
        int flags = AppUtils.isPreAndroid12() ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a second call replaces
        // the earlier alarm because the PendingIntent matches.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, 2000, intent, flags));
    }

    public static void cancelReloadAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(context, BlockScheduleChangedReceiver.class).setAction("reload_vpn");
            PendingIntent pendingIntent;
            if (AppUtils.isPreAndroid12()) {
                // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
                // cancelled if no alarm was set; the receiver, action and code 2000 must match
                // setReloadAlarm.
                pendingIntent = PendingIntent.getBroadcast(context, 2000, intent, PendingIntent.FLAG_NO_CREATE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 2000, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
            }
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
    }

    public static PendingTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new PendingTaskManager(context);
        }
        return instance;
    }

    /**
     * Example: finished [a], retrying [b, a], waiting [c] gives [a, b, c]; the LinkedHashSet keeps
     * first-seen order and drops the repeat. The casts are unchecked, so the elements must really
     * be E.
     */
    public final <E> List<E> snapshot() {
        Set<E> combined = new LinkedHashSet<>((List<E>) this.finished);
        combined.addAll((List<E>) this.retrying);
        combined.addAll((List<E>) this.waiting);
        return new ArrayList<>(combined);
    }
}
