// Stand-in for AndroidX CompoundButtonCompat (shrunk name widget.ButtonTintHelper).
package widget;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public class ButtonTintHelper {
    public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
        button.setButtonTintList(tint);
    }
}
