/*
 * Wraps one Bitmap in a final field set once by the constructor.
 */
package app.cache;

import android.graphics.Bitmap;

/**
 * A cached bitmap.
 */
public class CachedBitmap {
    public final Bitmap bitmap;

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
