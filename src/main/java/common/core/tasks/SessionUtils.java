/*
 * Both checks read AppPreferences on every call and cache nothing. A session exists exactly when
 * the stored access token is non-empty, the same token ApiClient sends.
 */
package common.core.tasks;

import android.content.Context;

import app.location.AppPreferences;

/**
 * The signed-in and linked state of this device.
 */
public class SessionUtils {

    public static boolean hasSession(Context context) {
        return !AppPreferences.getAccessToken(context).isEmpty();
    }

    public static boolean isLinked(Context context) {
        return AppPreferences.isDeviceLinked(context);
    }
}
