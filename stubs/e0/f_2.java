// Stand-in for androidx.core.content.res.ResourcesCompat (AndroidX Core, shrunk name e0.f).
package e0;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class f_2 {
    /** getColor */
    public static int a(Resources resources, int id, Resources.Theme theme) {
        return resources.getColor(id, theme);
    }

    /** getDrawable */
    public static Drawable b(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
