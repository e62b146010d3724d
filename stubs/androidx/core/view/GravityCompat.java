// Stand-in for androidx.core.view.GravityCompat (AndroidX Core, not served by Maven Central).
package androidx.core.view;

import android.view.Gravity;

public class GravityCompat {
    public static final int START = Gravity.START;
    public static final int END = Gravity.END;
}
