package app.location;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.BuildCompat;

import com.sollator.receiver.AdminReceiver;

import java.util.List;

import org.json.JSONArray;

import utils.JsonResults;

/**
 * Utility class to check for system-wide permissions related
 * to locations and for permissions declared in the manifest.
 *
 */
public class LocationPermissions {

    /**
     * A convenient static method to request foreground
     * location and background location when needed.
     *
     * @param activity activity from where it's called.
     * @param requestCode request code to identify on which
     * request we have the result.
     */
    public static void requestLocationPermission(final Activity activity,
                                                 final int requestCode) {

        // Below Android 10 only the two foreground permissions exist. From Android 10 on,
        // background location is asked for only once both coarse and fine are granted. A caller
        // must therefore call again after the first result to reach background access.
        final String[] permissions = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                               Manifest.permission.ACCESS_FINE_LOCATION}
                : (!LocationPermissions.isCoarseLocationGranted(activity)
                   || !LocationPermissions.isFineLocationGranted(activity))
                  ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                 Manifest.permission.ACCESS_FINE_LOCATION}
                  : new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true if the devices supports device usage access statistics as
     * such it provides App Usage Settings intent without exception thrown.
     *
     * @param context context
     * @return true if it has usage access settings.
     */
    public static boolean isUsageAccessSettingsAvailable(final Context context) {
        // Usage access settings exist only from Lollipop. A null resolve means no activity handles
        // the intent, and starting it would throw ActivityNotFoundException.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                   .resolveActivityInfo(context.getPackageManager(), 0) != null;
    }

    /**
     * Returns a json array with an entry named LocationModePermission: "Enabled" if all
     * location permissions are granted, otherwise one of "Disabled-Approximate",
     * "Disabled-Foreground", "Disabled-Foreground-Approximate" or "Disabled".
     *
     * @param context context.
     * @return the location mode permission entry.
     */
    public static JSONArray getLocationModePermission(Context context) {
        // "Enabled" needs coarse, fine and background together, so every branch below is reached
        // only when at least one of them is missing.
        if (isAllLocationGranted(context)) {
            return JsonResults.keyValue("LocationModePermission", "Enabled");
        } else {

            // Background is tested first, so a background grant reports "Disabled-Approximate"
            // whatever the foreground state is. Coarse plus fine gives "Disabled-Foreground",
            // coarse alone gives "Disabled-Foreground-Approximate", and nothing gives "Disabled".
            if (AppUtils.targetsAndroid12OrLater(context)) {
                boolean isBackground = isBackgroundLocationGranted(context);
                boolean isFine = isFineLocationGranted(context);
                boolean isCoarse = isCoarseLocationGranted(context);

                if (isBackground) {
                    return JsonResults.keyValue("LocationModePermission", "Disabled-Approximate");
                } else if (isCoarse && isFine) {
                    return JsonResults.keyValue("LocationModePermission", "Disabled-Foreground");
                } else if (isCoarse && !isFine) {
                    return JsonResults.keyValue("LocationModePermission", "Disabled-Foreground-Approximate");
                } else {
                    return JsonResults.keyValue("LocationModePermission", "Disabled");
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isFineLocationGranted(context)) {
                    return JsonResults.keyValue("LocationModePermission", "Disabled-Foreground");
                }
                return JsonResults.keyValue("LocationModePermission", "Disabled");
            }
            // Below Android 10 no partial state is reported.
            return JsonResults.keyValue("LocationModePermission", "Disabled");
        }
    }


    /**
     * Returns true if we already have coarse location permission.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isCoarseLocationGranted(final Context context) {
        // Each grant check compares against PERMISSION_GRANTED, so any other result reads as
        // false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Returns true if we already have FINE location permission.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isFineLocationGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * This method returns true if app may use full screen intents, or false otherwise.
     * Below Android 14 it always returns true.
     *
     * @param context activity context in which this method should be called.
     * @return true if app may use full screen intents otherwise false.
     */
    public static boolean canUseFullScreenIntent(Context context) {
        // On Android 14 and later the answer comes from NotificationManager, and a missing service
        // counts as not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                return notificationManager.canUseFullScreenIntent();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true if we already have background location permission.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isBackgroundLocationGranted(final Context context) {
        // Background counts as granted whenever BuildCompat.isAtLeastQ() returns false, without the permission
        // being checked.
        return !BuildCompat.isAtLeastQ()
                || ContextCompat
                   .checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if we already have all location permissions.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isAllLocationGranted(Context context) {
        boolean b = isBackgroundLocationGranted(context);
        boolean c = isCoarseLocationGranted(context);
        boolean f = isFineLocationGranted(context);
        return c && f && b;
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////// Manifest declarations ////////////////////////
    ///////////////////////////////////////////////////////////////////////////


    /**
     * Returns true if the current app declares the given permission in its manifest.
     *
     * @param context context.
     * @param perm    permission.
     * @return true if the current app requests the given permission.
     */
    public static boolean hasRequestedPermission(final Context context, final String perm) {
        // Returns false when the package lookup fails. The match is exact and case-sensitive, so
        // the full permission name must be passed.
        final PackageManager packageManager = context.getPackageManager();
        boolean has = false;
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            for (int i = 0; i < requestedPermissions.length && !has; i++) {
                has = requestedPermissions[i].compareTo(perm) == 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return has;
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////// Call Log /////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if the current app declares the READ_CALL_LOG permission.
     *
     * @param context context.
     * @return true if the current app declares the READ_CALL_LOG permission.
     */
    public static boolean hasReadCallLogDeclared(final Context context) {
        return hasRequestedPermission(context, Manifest.permission.READ_CALL_LOG);
    }

    /**
     * Returns true if we already have READ_CALL_LOG permission.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isReadCallLogGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////// Phone number /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if we already have READ_PHONE_NUMBERS permission.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isReadPhoneNumbersGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////// Readphone state //////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if the current app declares the READ_PHONE_STATE permission.
     *
     * @param context context.
     * @return true if the current app declares the READ_PHONE_STATE permission.
     */
    public static boolean hasReadPhoneStateDeclared(final Context context) {
        return hasRequestedPermission(context, Manifest.permission.READ_PHONE_STATE);
    }


    /**
     * Returns true if we already have READ_PHONE_STATE permission.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isReadPhoneStateGranted(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }


    //////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// Privileged Permissions ///////////////////////
    //////////////////////////////////////////////////////////////////////////////


    /**
     * Returns true if we already have READ_PRIVILEGED_PHONE_STATE permission.
     *
     * @param context context.
     * @return true if we have it or false otherwise.
     */
    public static boolean isReadPrivilegedPhoneStateGranted(final Context context) {
        // The name is a string literal because this permission has no public Manifest constant.
        return ContextCompat.checkSelfPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }



    //////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// Usage Stats /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Return true if de device has a valid usage stats access.
     *
     * @param context context
     * @param recent  if required to query recent usage stats, to identify
     *                whether this permission is valid or not.
     * @return true if usage stats access is granted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageStatsAccess(Context context, boolean recent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The op string is the value of AppOpsManager.OPSTR_GET_USAGE_STATS. Only MODE_ALLOWED
            // counts; MODE_DEFAULT and MODE_IGNORED are treated as no access.
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                                                    applicationInfo.uid, applicationInfo.packageName);
            boolean granted = (mode == AppOpsManager.MODE_ALLOWED);
            // An allowed op can still return no data. With recent set, an empty result over the
            // last seven days (604,800,000 ms, which fits in an int) is taken as no access, while
            // a null list keeps the grant.
            if (granted && recent) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long now = System.currentTimeMillis();
                // Try to query usage stats in the past seven days.
                List<UsageStats> stats = usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_WEEKLY, now - 7 * 24 * 60 * 60 * 1000, now);
                granted = stats == null || !stats.isEmpty();
            }
            return granted;
        } catch (PackageManager.NameNotFoundException ignored) {
            // If the own package lookup fails, access is reported as granted; an
            // IllegalArgumentException reports it as not granted.
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////// Admin privilege //////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if our admin receiver is currently active.
     *
     * @param context Application context.
     * @return true if the current device admin is active.
     */
    public static boolean isDeviceAdminActive(Context context) {
        // Only this package's AdminReceiver component is checked, so another active admin on the
        // device does not count.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        return devicePolicyManager.isAdminActive(admin);
    }


    /**
     * Approximate-only is reported from Android 12 on, where coarse can be granted without fine.
     * On older releases it is always false.
     */
    public static boolean isApproximateLocationOnly(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && isCoarseLocationGranted(context)
                && !isFineLocationGranted(context);
    }
}
