package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

import app.location.PreferenceStore;

/**
 * Keeps the app's sync state in step with the installed app.
 */
public class SyncManager {

    /** Remembers the installed version, so a new version is seen once. */
    public static void handleAppUpdate(Context context) {
        try {
            long version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            PreferenceStore.putPreference(context, "appVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
