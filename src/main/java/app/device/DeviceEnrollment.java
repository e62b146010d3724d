/*
 * Handles this device's account and link state: it creates the family account, links the device to
 * a child, clears the stored session and registers the notification channel. Steps that call the
 * backend write preferences only after the call returns, so an ApiException leaves the stored
 * state as it was.
 */
package app.device;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.Child;
import app.location.AppPreferences;
import app.location.PreferenceStore;
import database.ApiClient;
import database.ApiException;

/**
 * Links this device to the family account: as a child's device, or clears the link.
 */
public class DeviceEnrollment {
    /** Set while the VPN must not be reloaded. */
    public static boolean vpnUpdatesDisabled;


    /** Forgets the session and the link; the backend endpoint stays. */
    public static void clearPreferences(Context context) {
        // Only these five keys are removed; every other preference stays.
        for (String key : new String[]{"accessToken", "accountEmail", "isDeviceLinked", "runningMode", "setupuserstep"}) {
            PreferenceStore.removePreference(context, key);
        }
    }

    /** Creates the family account and signs in to it when signIn is set. */
    public static void createAdmin(Context context, String name, String email, String password, boolean signIn) throws ApiException {
        // Same as registerAdminDevice with no photo.
        registerAdminDevice(context, name, email, password, null, signIn);
    }

    /** Creates the family account with its photo and signs in to it when signIn is set. */
    public static void registerAdminDevice(Context context, String name, String email, String password, byte[] photo, boolean signIn) throws ApiException {
        // An ApiException from createAccount propagates before anything is stored; when signIn is
        // false, the returned token is discarded.
        String token = ApiClient.getInstance(context).createAccount(name, email, password, photo);
        if (signIn) {
            AppPreferences.setAccessToken(context, token);
            AppPreferences.setAccountEmail(context, email);
        }
    }

    /** Links this device to the child on the backend; it then runs as the child's device. */
    public static void linkDevice(Context context, Child child, String deviceName) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            // A null child throws NullPointerException here, before any request is sent.
            body.put("memberId", child.id);
            body.put("identifier", AppPreferences.getNewDeviceIdentifier(context));
            // Falls back to the system model name when no device name is given.
            body.put("model", deviceName != null ? deviceName : android.os.Build.MODEL);
            body.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
            // Both failures become an ApiException with code 0, so callers handle only one
            // exception type.
            throw new ApiException(0, e.getMessage());
        }
        ApiClient.getInstance(context).call("POST", "/devices/link", body);
        // Running mode 1 is stored only after the link call returned without throwing.
        AppPreferences.setRunningMode(context, 1);
    }

    public static void setupNotificationChannels(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel requires API 26; creating an existing channel id again does not add
        // a second channel.
        manager.createNotificationChannel(new NotificationChannel("general", "General", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
