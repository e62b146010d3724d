/*
 * Builds and runs the monitors that report setting and status changes to ConfigSyncHandler
 * instances. start creates one HandlerThread that all monitors share. It adds monitors according
 * to the Android version, declared permissions and setup progress, then starts each one. stop
 * stops every monitor, empties the list and quits the thread. Each start call creates a fresh
 * thread and appends to the existing list, so start and stop are meant to alternate.
 */
package app.monitor;

import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.callback.JsonCallback;
import compat.BuildCheck;
import app.config.ConfigSyncHandler;
import device.DeviceConfigMonitor;
import device.DeviceStateMonitor;
import errors.MonitorException;
import extra.ExtraSettingMonitor;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.location.LocationPermissions;
import app.permissions.LocationPermissionWatcher;
import app.permissions.PostNotificationsWatcher;
import app.permissions.ReadCallLogWatcher;
import app.permissions.ReadPhoneStateWatcher;
import security.RootChecker;
import security.SecurityMonitor;
import app.settings.AirplaneModeSetting;
import app.settings.AutoTimeSetting;
import app.settings.AutoTimeZoneSetting;
import app.settings.DataRoamingSetting;
import app.settings.MobileDataSetting;
import app.settings.UsbDebuggingSetting;
import app.settings.WifiSetting;
import app.settings.BrightnessGroupSetting;
import app.settings.PasswordVisibilitySetting;
import app.settings.ScreenTimeoutSetting;
import app.status.AppUsageStatus;
import app.status.DelegatedScopesStatus;
import app.status.ExtensionStatus;
import app.status.PowerSaveStatus;

public class ObserverManager {
    public Context context;
    /**
     * Holds every monitor created by start, in creation order; start and stop both walk it.
     */
    public List<SettingMonitor> observers = new ArrayList<>();
    /**
     * Single looper thread shared by all monitors; null until start runs.
     */
    public HandlerThread thread;

    public ObserverManager(Context context) {
        this.context = context;
    }

    public void start() {
        this.thread = new HandlerThread("ObserverExecutor");
        // The thread must be running before any monitor is built, because each monitor's
        // constructor creates a Handler from this thread's looper. HandlerThread only provides
        // that looper once started.
        this.thread.start();
        Context appContext = this.context;
        // This one handler, built with argument 0, is a listener of every monitor except
        // ExtraSettingMonitor, so their changes all reach the same object.
        ConfigSyncHandler handler = new ConfigSyncHandler(appContext, 0);


        this.observers.add(new DeviceStateMonitor(appContext, this.thread, Collections.singletonList(handler)));

        // Some monitors get a mutable ArrayList and others an immutable singletonList; both hold
        // only the shared handler.
        ArrayList<JsonCallback> passwordListeners = new ArrayList<>();
        passwordListeners.add(handler);
        this.observers.add(new PasswordVisibilitySetting(this.context, this.thread, passwordListeners));
        this.observers.add(new BrightnessGroupSetting(this.context, this.thread, Collections.singletonList(handler)));
        this.observers.add(new ScreenTimeoutSetting(this.context, this.thread, Collections.singletonList(handler)));

        int version = Build.VERSION.SDK_INT;
        ArrayList<JsonCallback> configListeners = new ArrayList<>();
        configListeners.add(handler);
        this.observers.add(new DeviceConfigMonitor(this.context, this.thread, configListeners));

        this.observers.add(new WifiSetting(this.context, this.thread, Collections.singletonList(handler)));


        // Auto time zone changes go to the shared handler and to a second ConfigSyncHandler built
        // with argument 2.
        this.observers.add(new AutoTimeZoneSetting(this.context, this.thread, Arrays.asList(
                handler,
                new ConfigSyncHandler(this.context, 2)
        )));

        this.observers.add(new AutoTimeSetting(this.context, this.thread, Collections.singletonList(handler)));
        this.observers.add(new UsbDebuggingSetting(this.context, this.thread, Collections.singletonList(handler)));
        this.observers.add(new MobileDataSetting(this.context, this.thread, true, Collections.singletonList(handler)));
        this.observers.add(new AirplaneModeSetting(this.context, this.thread, true, Collections.singletonList(handler)));

        ArrayList<JsonCallback> securityListeners = new ArrayList<>();
        securityListeners.add(handler);
        this.observers.add(new SecurityMonitor(this.context, this.thread, securityListeners));


        // Setup counts as complete only when the stored setup step equals 5. The flag is read once
        // at start time, so later progress is not reflected until start runs again.
        boolean setupCompleted = AppPreferences.getSetupUserStep(this.context) == 5;
        ArrayList<JsonCallback> rootListeners = new ArrayList<>();
        rootListeners.add(handler);
        this.observers.add(new RootChecker(this.context, this.thread, setupCompleted, rootListeners));

        // This check and the one before ExtraSettingMonitor are complementary. As a result,
        // exactly one of DataRoamingSetting and ExtraSettingMonitor is added: the first below API
        // 22, the second from API 22 on.
        if (version < Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.observers.add(new DataRoamingSetting(this.context, this.thread, Collections.singletonList(handler)));
        }

        // Everything in this block needs API 21 (LOLLIPOP) or later.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            // Reads the setup step again rather than reusing setupCompleted; the value is the same
            // unless the preference changes in between.
            boolean setupComplete = AppPreferences.getSetupUserStep(this.context) == 5;
            ArrayList<JsonCallback> usageListeners = new ArrayList<>();
            usageListeners.add(handler);
            this.observers.add(new AppUsageStatus(this.context, this.thread, setupComplete, usageListeners));

            // This single list is shared by up to four permission watchers, so anything added to
            // it later would reach each of them.
            ArrayList<JsonCallback> permissionListeners = new ArrayList<>();
            permissionListeners.add(handler);
            // The phone-state and call-log watchers need the permission declared and
            // BuildCheck.isSupported(). The location watcher needs only the latter, and the
            // notification watcher needs only API 33 (TIRAMISU).
            if (LocationPermissions.hasReadPhoneStateDeclared(this.context) && BuildCheck.isSupported()) {
                this.observers.add(new ReadPhoneStateWatcher(this.context, this.thread, setupComplete, permissionListeners));
            }
            if (LocationPermissions.hasReadCallLogDeclared(this.context) && BuildCheck.isSupported()) {
                this.observers.add(new ReadCallLogWatcher(this.context, this.thread, setupComplete, permissionListeners));
            }
            if (BuildCheck.isSupported()) {
                this.observers.add(new LocationPermissionWatcher(this.context, this.thread, setupComplete, permissionListeners));
            }
            if (version >= Build.VERSION_CODES.TIRAMISU) {
                this.observers.add(new PostNotificationsWatcher(this.context, this.thread, setupComplete, permissionListeners));
            }
            this.observers.add(new PowerSaveStatus(this.context, this.thread, Collections.singletonList(handler)));
            this.observers.add(new ExtensionStatus(this.context, this.thread, Collections.singletonList(handler)));

            // Delegated scopes are watched only when AppUtils allows it and the device runs API 26
            // (O) or later.
            if (AppUtils.canUseDelegatedScopes(this.context)) {
                if (version >= Build.VERSION_CODES.O) {
                    this.observers.add(new DelegatedScopesStatus(this.context, this.thread, Collections.singletonList(handler)));
                }
            }

        }


        if (version >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Context extraContext = this.context;
            // ExtraSettingMonitor gets its own ConfigSyncHandler with argument 0 rather than the
            // shared one.
            ConfigSyncHandler configSyncHandler = new ConfigSyncHandler(extraContext, 0);
            this.observers.add(new ExtraSettingMonitor(extraContext, this.thread, Collections.singletonList(configSyncHandler)));
        }

        // Monitors start in the order they were added. A MonitorException from one is dropped so
        // the rest still start, and the failed monitor stays in the list.
        for (SettingMonitor monitor : this.observers) {
            try {
                monitor.start();
            } catch (MonitorException ignored) {
            }
        }
    }


    /**
     * Stops every monitor, including any whose start failed, then clears the list so the next
     * start rebuilds it. The thread is quit only if start created it and it is still alive.
     */
    public void stop() {
        for (SettingMonitor monitor : this.observers) {
            monitor.stop();
        }
        this.observers.clear();
        if (this.thread != null && this.thread.isAlive()) {
            this.thread.quit();
        }
    }
}
