/*
 * Compares the running API level against 23, the level named M.
 */
package compat;

import android.os.Build;

/**
 * Platform checks: runtime permissions exist from Android 6.
 */
public class BuildCheck {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
