/*
 * Builds the intent with NotificationsFragment.createIntent, passing the kind "html" and the
 * markup as the content, then starts it.
 */
package app.action;

import android.content.Context;
import android.content.Intent;

import app.notifications.NotificationsFragment;

/**
 * Shows a notification's HTML in SubAdminActivity's web page.
 */
public class OpenHtmlAction implements Action {
    public final Context context;
    public final String title;
    public final String html;

    public OpenHtmlAction(Context context, String title, String html) {
        this.context = context;
        this.title = title;
        this.html = html;
    }

    @Override
    public void handle() {
        // NEW_TASK lets a non-Activity context start the screen; without it, such a start throws.
        context.startActivity(NotificationsFragment.createIntent(context, title, "html", html).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
