/*
 * Hands the title and the link's string form to NotificationsFragment.createIntent with the kind
 * "uri", and starts the result.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.notifications.NotificationsFragment;

/**
 * Opens a notification's link in SubAdminActivity's web page.
 */
public class OpenUriDataAction implements Action {
    public final Context context;
    public final String title;
    public final Uri uri;

    public OpenUriDataAction(Context context, String title, Uri uri) {
        this.context = context;
        this.title = title;
        this.uri = uri;
    }

    @Override
    public void handle() {
        // uri must not be null, since toString is called on it; NEW_TASK lets a non-Activity
        // context start the screen.
        context.startActivity(NotificationsFragment.createIntent(context, title, "uri", uri.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
