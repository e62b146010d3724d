/*
 * Reports, as a single AppUsage row, whether this package may read usage statistics, and reads it
 * again when the matching app-op mode changes. The constructor builds opListener, which start
 * registers through registerObserver after super.start, and which stop unregisters. Each op change
 * calls the inherited refresh unless it comes within 100 ms of the previous change. readSettings
 * checks the app-op mode and, when the mode is allowed, also needs a non-empty weekly usage query
 * before it reports access.
 */
package app.status;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;
import ntp.NtpClock;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class AppUsageStatus extends SettingObserver {

    /**
     * Watches usage-stats op changes for this package; startWatchingMode and stopWatchingMode must
     * be given this same instance.
     */
    public AppOpsManager.OnOpChangedListener opListener;
    /**
     * Time of the last op change, read from NtpClock; it starts at 0, so the first change passes
     * the 100 ms check for any clock reading above 100.
     */
    public long lastChangeTime = 0;

    public AppUsageStatus(Context context,
                          HandlerThread handlerThread,
                          boolean enabled,
                          List<JsonCallback> callbacks) {
        super(context, handlerThread, enabled, callbacks);
        this.opListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                long currentTime = NtpClock.getInstance(context).readTime();
                // The gap is measured from the previous change, not the previous refresh: changes
                // at 1000, 1050 and 1200 ms refresh at 1000 and 1200 only, since 1050 is 50 ms
                // after 1000 and 1200 is 150 ms after 1050.
                long diff = currentTime - lastChangeTime;
                // skip changes that follow the previous one within 100 ms
                if (diff > 100) {
                    refresh();
                }
                lastChangeTime = currentTime;
            }
        };
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject row = new JSONObject();
        boolean allowed = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns the mode instead of throwing; any mode other than
            // MODE_ALLOWED, including the default mode, leaves allowed false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            allowed = (mode == AppOpsManager.MODE_ALLOWED);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                allowed = true;
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long now = System.currentTimeMillis();
                // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int. The query
                // window runs from seven days ago up to now.
                long weekAgo = now - 7 * 24 * 3600 * 1000;
                List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, weekAgo, now);
                // an empty result means the access is granted but not effective
                if (usageStats != null) {
                    allowed = !usageStats.isEmpty();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If this package's own info cannot be found, access is reported as granted.
            allowed = true;
        }
        String value = formatValue(allowed);
        row.put("key", "AppUsage");
        row.put("value", value);
        result.put(row);
        return result;
    }

    @Override
    public void start() {
        super.start();
        registerObserver();
    }

    @Override
    public void stop() {
        ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opListener);
    }

    @Override
    public void registerObserver() {
        ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), opListener);
    }

    @Override
    public Uri getSettingUri() {
        return null;
    }
}
