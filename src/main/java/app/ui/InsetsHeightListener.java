/*
 * Copies the top system window inset into the height of the layout params it was given. It returns
 * the insets unchanged so other views still receive them.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

// Sizes a status bar spacer to the top system window inset.
public final class InsetsHeightListener implements View.OnApplyWindowInsetsListener {

    public final int index;
    public final ViewGroup.LayoutParams params;

    public InsetsHeightListener(ViewGroup.LayoutParams layoutParams, int n) {
        this.index = n;
        this.params = layoutParams;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int n = this.index;
        // Either value of index gives the same result; for example, a top inset of 63 px sets
        // height to 63.
        if (n != 0) {
            ViewGroup.LayoutParams layoutParams = this.params;
            layoutParams.height = windowInsets.getSystemWindowInsetTop();
        } else {
            ViewGroup.LayoutParams layoutParams = this.params;
            layoutParams.height = windowInsets.getSystemWindowInsetTop();
        }
        return windowInsets;
    }
}
