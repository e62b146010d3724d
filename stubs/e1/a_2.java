// Stand-in for an AndroidX build-version check (shrunk name e1.a): true from Android 10 (Q) on.
package e1;

import android.os.Build;

public class a_2 {
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
