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

import app.base2.SettingObserver;
import app.callback.JsonCallback;
import ntp.NtpClock;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class AppUsageStatus extends SettingObserver {

    public AppOpsManager.OnOpChangedListener opListener;
    public Context context7;
    public long lastChangeTime = 0;

    public AppUsageStatus(Context context,
                          HandlerThread handlerThread,
                          boolean observer,
                          List<JsonCallback> callbacks) {
        super(context, handlerThread, observer, callbacks);
        this.context7 = context;
        this.opListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String arg0, String arg1) {
                long currentTime = NtpClock.getInstance(context7).readTime();
                // lastChangeTime starts at 0, so the first change always refreshes. It is updated
                // even when a change is skipped, so changes at 1000, 1050 and 1120 ms refresh only
                // at 1000.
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
        Boolean allowed = false;
        try {
            PackageManager packageManager = context7.getPackageManager();
            String packageName = context7.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            AppOpsManager appOpsManager = (AppOpsManager) context7.getSystemService(Context.APP_OPS_SERVICE);
            // Any mode other than MODE_ALLOWED, MODE_DEFAULT included, reports the access as not
            // allowed.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            allowed = (mode == AppOpsManager.MODE_ALLOWED);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                allowed = true;
                UsageStatsManager m = (UsageStatsManager) context7.getSystemService(Context.USAGE_STATS_SERVICE);
                long start = System.currentTimeMillis();
                // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int. The query
                // window runs from seven days ago (end) up to now (start).
                long end = start - 7 * 24 * 3600 * 1000;
                List<UsageStats> usageStats = m.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, end, start);
                // an empty result means the access is granted but not effective
                if (usageStats != null) {
                    allowed = !usageStats.isEmpty();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            allowed = true;
        }
        // A row is always reported, whatever the outcome of the check.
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
        ((AppOpsManager) context7.getSystemService(Context.APP_OPS_SERVICE)).stopWatchingMode(opListener);
    }

    @Override
    public void registerObserver() {
        ((AppOpsManager) context7.getSystemService(Context.APP_OPS_SERVICE)).startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context7.getPackageName(), opListener);
    }

    @Override
    public Uri getSettingUri() {
        // There is no settings URI, because changes are detected through the AppOps listener
        // instead.
        return null;
    }
}
