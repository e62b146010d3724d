// Stand-in for androidx.appcompat.app.ActionBar (AndroidX AppCompat, shrunk name f.a) over the
// framework's action bar.
package f;

import android.app.ActionBar;

public class a_2 {
    public final ActionBar actionBar;

    public a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void m(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** setDisplayHomeAsUpEnabled */
    public void c(boolean enabled) {
        m(enabled);
    }

    /** setTitle */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** setDisplayShowHomeEnabled */
    public void n(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    /** setHomeAsUpIndicator */
    public void p(android.graphics.drawable.Drawable indicator) {
        actionBar.setHomeAsUpIndicator(indicator);
    }
}
