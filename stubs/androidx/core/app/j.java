// Stand-in for androidx.core.app.NavUtils (AndroidX Core, shrunk name j): up navigation closes the
// screen, returning to the one that opened it.
package androidx.core.app;

import android.app.Activity;

public class j {
    /** navigateUpFromSameTask */
    public static void b(Activity activity) {
        activity.finish();
    }
}
