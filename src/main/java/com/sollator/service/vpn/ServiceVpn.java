/*
 * Android VPN service that keeps one tunnel interface, built from default preferences and an
 * optional package list. onCreate starts a dedicated command thread. onStartCommand takes a timed
 * wake lock, fills in a Command when the intent carries none, and passes the intent to a
 * CommandHandler on that thread. The static start method builds a configuration and establishes
 * the interface, opening the new descriptor before closing the old one. onDestroy stops the
 * command thread, drops pending command messages and releases the shared wake lock, and a revoke
 * is reported to MonitorService.
 */
package com.sollator.service.vpn;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sollator.activity.MainActivity;
import com.sollator.family.R;
import com.sollator.service.MonitorService;

import java.io.IOException;
import java.util.List;

public class ServiceVpn extends VpnService {
    public static boolean running = false;
    Context context;
    /**
     * The builder behind the current vpnInterface; start compares a freshly built one against it
     * to skip re-establishing when nothing changed.
     */
    VpnBuilder currentBuilder = null;
    /**
     * Null until an establish succeeds, and it stays null after a failed establish when there was
     * no previous interface.
     */
    ParcelFileDescriptor vpnInterface = null;
    volatile CommandHandler commandHandler;
    private volatile Looper looper;
    /**
     * Static, so it is shared by every instance; getWakeLock creates it lazily and releaseWakeLock
     * clears it, so the next call builds a new one.
     */
    private static volatile PowerManager.WakeLock wakeLock;

    /**
     * onDestroy uses each value's ordinal as a message code when removing pending commands.
     */
    public enum Command {
        start, reload, stop
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Work queued to commandHandler runs on this thread at foreground priority, not on the
        // main thread.
        HandlerThread commandThread = new HandlerThread(
                getString(R.string.app_name) + " command", Process.THREAD_PRIORITY_FOREGROUND
        );
        commandThread.start();

        // getLooper is only usable after start(), which is why the thread is started first.
        looper = commandThread.getLooper();
        commandHandler = new CommandHandler(this, this.looper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper stops further dispatch. The loop then removes any pending message
        // for each command code, and the wake lock is released however many holds remain.
        synchronized (this) {
            looper.quit();
            for (Command command : Command.values())
                commandHandler.removeMessages(command.ordinal());
            releaseWakeLock();
        }
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        // Runs when VPN permission is revoked; the report is sent before the base implementation
        // runs.
        MonitorService.reportVpnRemoved(getApplicationContext(), true);

        super.onRevoke();
    }

    // Called in response to an invoke of startService()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keep the device awake
        getWakeLock(this).acquire(100000);

        // Check if we're currently prepared
        boolean prepared = isPrepared(this.context);
        // Handle the command
        Command command = (Command) intent.getSerializableExtra("Command");
        // With no Command extra, consent decides: a prepared service gets start and an unprepared
        // one gets stop. The value is written back so the handler always finds an explicit command
        // in the intent.
        if (command == null) {
            if (prepared)
                command = Command.start;
            else
                command = Command.stop;

            intent.putExtra("Command", command);
        }

        // The whole intent is passed on, not just the command.
        commandHandler.queueCommand(intent);

        // START_REDELIVER_INTENT makes the system restart the service and deliver the last intent
        // again if the process is killed before the work is done.
        return START_REDELIVER_INTENT;
    }

    // Directing PowerManager
    static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        // The lock is reference counted, so each acquire(100000) in onStartCommand adds a hold
        // that ends after 100 seconds or on release.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(R.string.app_name) + " wakelock");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    public static boolean isPrepared(Context context) {
        // VpnService.prepare returns null once the user has already granted VPN consent to this
        // app, and otherwise returns an Intent that asks for it.
        return (VpnService.prepare(context) == null);
    }

    /**
     * Returns null instead of throwing for any failure except SecurityException, which is printed
     * and rethrown; start treats null as a failed establish.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ParcelFileDescriptor establish(VpnBuilder builder) {
        try {
            return builder.establish();
        } catch (SecurityException e) {
            e.printStackTrace();
            // No prepare call or prepare not called after package upgrade
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("Acme ServiceVpn", e.toString() + "\n" + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Returns the installed packages plus four hand-built PackageInfo entries with fixed uids and
     * icon 0, whose version fields hold the platform SDK level and release string.
     */
    private List<PackageInfo> getPackagesIncludingSystem(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        // Create packages for several native daemons

        final PackageInfo netInfo = new PackageInfo();
        netInfo.packageName = "root";
        netInfo.versionCode = Build.VERSION.SDK_INT;
        netInfo.versionName = Build.VERSION.RELEASE;
        netInfo.applicationInfo = new ApplicationInfo();
        netInfo.applicationInfo.uid = 0;
        netInfo.applicationInfo.icon = 0;
        packageInfos.add(netInfo);

        final PackageInfo mediaInfo = new PackageInfo();
        mediaInfo.packageName = "android.media";
        mediaInfo.versionCode = Build.VERSION.SDK_INT;
        mediaInfo.versionName = Build.VERSION.RELEASE;
        mediaInfo.applicationInfo = new ApplicationInfo();
        mediaInfo.applicationInfo.uid = 1013;
        mediaInfo.applicationInfo.icon = 0;
        packageInfos.add(mediaInfo);

        final PackageInfo lbsInfo = new PackageInfo();
        lbsInfo.packageName = "android.gps";
        lbsInfo.versionCode = Build.VERSION.SDK_INT;
        lbsInfo.versionName = Build.VERSION.RELEASE;
        lbsInfo.applicationInfo = new ApplicationInfo();
        lbsInfo.applicationInfo.uid = 1021;
        lbsInfo.applicationInfo.icon = 0;
        packageInfos.add(lbsInfo);

        final PackageInfo dnsInfo = new PackageInfo();
        dnsInfo.packageName = "nobody";
        dnsInfo.versionCode = Build.VERSION.SDK_INT;
        dnsInfo.versionName = Build.VERSION.RELEASE;
        dnsInfo.applicationInfo = new ApplicationInfo();
        dnsInfo.applicationInfo.uid = 9999;
        dnsInfo.applicationInfo.icon = 0;
        packageInfos.add(dnsInfo);

        return packageInfos ;
    }

    /**
     * Reads default preferences: an IPv4 address (vpn4) with prefix 32, and, unless ip6 is false,
     * an IPv6 address (vpn6) with prefix 128.
     */
    private VpnBuilder createBuilder(
            String[] packages
    ) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean IPv6 = prefs.getBoolean("ip6", true);

        VpnBuilder builder = new VpnBuilder(this, null);
        builder.setSession(getString(R.string.app_name));

        final String vpn4 = prefs.getString("vpn4", "10.1.10.1" );
        builder.addVpnAddress(vpn4, 32);

        if (IPv6) {
            final String vpn6 = prefs.getString("vpn6", "fd00:1:fd00:1:fd00:1:fd00:1");
            builder.addVpnAddress(vpn6, 128);
        }

        builder.addVpnRoute("0.0.0.0", 0);
        if (IPv6) builder.addVpnRoute("2000::", 3);  // unicast



        // Add list of allowed applications
        if (packages != null && packages.length > 0) {
            // A non-empty list selects allowed applications; a name the package manager does not
            // know is printed and skipped, and the loop goes on.
            for (int i = 0; i < packages.length; i++)
                try {
                    builder.addAllowedApplication(packages[i]);
                } catch (PackageManager.NameNotFoundException ex) {
                    // Ignored
                    ex.printStackTrace();
                }

        } else {
            // Disallow this app and every installed package
            try {
                // With no list, this app is excluded first, then each entry from
                // getPackagesIncludingSystem; because the catch wraps the whole loop, the first
                // NameNotFoundException leaves the remaining entries unprocessed.
                builder.addDisallowedApp(getPackageName());
                for (PackageInfo inf : getPackagesIncludingSystem(context)) {
                    builder.addDisallowedApp(inf.packageName);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // Ignored
                ex.printStackTrace();
            }
        }

        // Build configure intent
        Intent configure = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity across
        // rebuilds.
        PendingIntent pi = PendingIntent.getActivity(this, 0, configure, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setConfigureIntent(pi);

        return builder;
    }

    /**
     * Close errors are logged rather than thrown, so start carries on after closing an old
     * descriptor.
     */
    private void closeInterface(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            Log.e("Acme ServiceVpn", e.toString() + "\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Releases every outstanding hold, since with reference counting a single release would leave
     * the lock held.
     */
    private static synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            while (wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Does nothing if the configuration is unchanged and its interface is up.
     */
    static void start(ServiceVpn vpn, String[] packages) {
        // Example: a second call with the same packages and preferences, where VpnBuilder.equals
        // reports the builders equal and vpnInterface is set, does nothing; if vpnInterface is
        // null, the same configuration is established again.
        VpnBuilder builder = vpn.createBuilder(packages);
        if (!builder.equals(vpn.currentBuilder) || vpn.vpnInterface == null) {
            // currentBuilder is set before establishing, so after a failure with no previous
            // interface only the null vpnInterface forces a retry on the next call.
            vpn.currentBuilder = builder;
            ParcelFileDescriptor previous = vpn.vpnInterface;
            // The new interface is requested while the previous one is still open.
            vpn.vpnInterface = vpn.establish(builder);
            ParcelFileDescriptor established = vpn.vpnInterface;
            // Handover failed: close the old interface and try once more
            if (previous != null && established == null) {
                // Only when that fails is the old one closed; after 3 seconds one retry with the
                // same builder runs, and IllegalStateException is thrown if it also returns null.
                vpn.closeInterface(previous);
                // Cleared so the final close below does not close it a second time.
                previous = null;
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    // Ignored
                }
                vpn.vpnInterface = vpn.establish(vpn.currentBuilder);
                if (vpn.vpnInterface == null) {
                    throw new IllegalStateException("Handover failed");
                }
            }
            // On success the old descriptor is closed only once the new one is in place; when both
            // are null nothing is closed and no exception is thrown.
            if (previous != null) {
                vpn.closeInterface(previous);
            }
        }
    }

}
