/*
 * Tracks whether an extension package, matched by a fixed substring of its name, is installed, and
 * reports it as an ExtensionInstalled row holding "versionName (packageName)" or "Uninstalled".
 * start registers a receiver for package adds and removals and scans the installed packages; both
 * paths set extensionInfo and call the inherited refresh. readSettings clears extensionInfo after
 * each call, so a change is reported once, and later reads return an empty array until the next
 * event.
 */
package app.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.HandlerThread;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.monitor.SettingMonitor;
import app.callback.JsonCallback;

public class ExtensionStatus extends SettingMonitor {

    public BroadcastReceiver receiver;
    public String extensionInfo;

    public ExtensionStatus(Context context,
                           HandlerThread handlerThread,
                           List<JsonCallback> callbacks) {
        super(context, handlerThread, callbacks);

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Package broadcasts carry data such as package:name; stripping the prefix leaves
                // the bare name to match.
                String packageName = intent.getDataString().replace("package:", "");

                if (packageName.contains("com.examplevendor.security.extension")) {
                    // The filter only lets added and removed actions through, so any other action
                    // here is a removal and is reported as Uninstalled.
                    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                        try {
                            PackageInfo pi = ExtensionStatus.this.context.getPackageManager().getPackageInfo(packageName, 0);
                            extensionInfo = pi.versionName + " (" + pi.packageName + ")";
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the lookup fails, extensionInfo keeps its previous value.
                            e.printStackTrace();
                        }
                    } else {
                        extensionInfo = "Uninstalled";
                    }
                }

                // This runs for every package event, matching or not; an unrelated package after a
                // read finds extensionInfo null, so no row is reported.
                refresh();
            }
        };
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        JSONArray result = new JSONArray();
        if (extensionInfo != null) {
            JSONObject row = new JSONObject();
            row.put("key", "ExtensionInstalled");
            row.put("value", extensionInfo);
            result.put(row);
        }
        // Consumes the value: a second read without a new event reports nothing.
        extensionInfo = null;
        return result;
    }

    @Override
    public String formatInt(int value) {
        return null;
    }

    @Override
    public String formatLong(Long value) {
        return null;
    }

    @Override
    public String formatString(String value) {
        return null;
    }

    @Override
    public String formatBoolean(boolean value) {
        return null;
    }

    @Override
    public void start() {
        super.start();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(receiver, filter);
        boolean found = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);
        for (PackageInfo pi : packageList) {
            // Only the first matching package in the installed list is reported.
            if (pi.packageName.contains("com.examplevendor.security.extension")) {
                extensionInfo = pi.versionName + " (" + pi.packageName + ")";
                found = true;
                break;
            }
        }
        if (found) {
            refresh();
        }
    }

    @Override
    public void stop() {
        context.getApplicationContext().unregisterReceiver(receiver);
    }

}
