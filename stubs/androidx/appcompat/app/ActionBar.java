// Stand-in for androidx.appcompat.app.ActionBar (AndroidX AppCompat) over the framework's action
// bar.
package androidx.appcompat.app;

public class ActionBar {
    public final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    public void setHomeAsUpIndicator(android.graphics.drawable.Drawable indicator) {
        actionBar.setHomeAsUpIndicator(indicator);
    }
}
