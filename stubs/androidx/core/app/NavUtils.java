// Stand-in for androidx.core.app.NavUtils (AndroidX Core): up navigation closes the
// screen, returning to the one that opened it.
package androidx.core.app;

import android.app.Activity;

public class NavUtils {
    public static void navigateUpFromSameTask(Activity activity) {
        activity.finish();
    }
}
