/*
 * getInstance creates one process-wide instance lazily. start launches MonitorService when the
 * stored running mode is 1 and the device is linked. getInstance is synchronized, so concurrent
 * first calls still create a single instance.
 */
package core.common.lifecycle.startup;

import android.content.Context;
import android.content.Intent;

import com.sollator.service.MonitorService;

import app.location.AppPreferences;
import app.monitor.receiver.ServiceException;

/**
 * Runs the app's startup once per process, from CustomApplication.
 */
public class StartupManager {
    public static StartupManager instance;
    public final Context context;
    public boolean started;

    public StartupManager(Context context) {
        this.context = context;
    }

    public static synchronized StartupManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds an activity.
            instance = new StartupManager(context.getApplicationContext());
        }
        return instance;
    }

    /** On a linked child device the monitor starts and sets the app blocking up. */
    public void start() {
        // Set before the checks, so it is true even when nothing was launched. start never reads
        // it, so a second call repeats the launch.
        started = true;
        if (AppPreferences.getRunningMode(context) == 1 && AppPreferences.isDeviceLinked(context)) {
            try {
                MonitorService.startServiceSafely(context, new Intent(context, MonitorService.class).setAction("reload_vpn"));
            } catch (ServiceException e) {
                // The failure is only printed, and start returns normally.
                e.printStackTrace();
            }
        }
    }
}
