// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core, shrunk name b0.a).
package b0;

import android.app.Activity;

public class a_2 {
    /** requestPermissions */
    public static void e(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
