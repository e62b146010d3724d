// Stand-in for androidx.core.content.ContextCompat (AndroidX Core, shrunk name d0.a).
package d0;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {
    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** getColor */
    public static int b(Context context, int id) {
        return context.getColor(id);
    }

    /** getDrawable */
    public static Drawable d(Context context, int id) {
        return context.getDrawable(id);
    }
}
