// Stand-in for androidx.core.os.BuildCompat (AndroidX Core): true from Android 10 (Q) on.
package androidx.core.os;

import android.os.Build;

public class BuildCompat {
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
