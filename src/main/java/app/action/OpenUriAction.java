/*
 * Starts an ACTION_VIEW intent for the uri, so the system picks whichever app handles it.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an outside link in the browser.
 */
public class OpenUriAction implements Action {
    public final Context context;
    public final Uri uri;

    public OpenUriAction(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void handle() {
        // With no app for the uri, startActivity throws ActivityNotFoundException; NEW_TASK lets a
        // non-Activity context start it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
