package app.cache;

import android.graphics.Bitmap;

/**
 * A cached bitmap.
 */
public class Callback {
    public final Bitmap bitmap;

    public Callback(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
