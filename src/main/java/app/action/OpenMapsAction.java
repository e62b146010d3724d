package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a place in the maps app.
 */
public class OpenMapsAction implements Action {
    public final Context context;
    public final Uri uri;

    public OpenMapsAction(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void handle() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
