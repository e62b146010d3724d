/*
 * Opens its uri with ACTION_VIEW exactly as OpenUriAction does, adding no behavior of its own.
 */
package app.action;

import android.content.Context;
import android.net.Uri;

/**
 * Opens a place in the maps app.
 */
public class OpenMapsAction extends OpenUriAction {

    public OpenMapsAction(Context context, Uri uri) {
        super(context, uri);
    }
}
