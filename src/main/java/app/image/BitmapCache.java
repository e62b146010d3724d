/*
 * Key-to-bitmap store that BitmapLoaderTask fills after each successful load.
 */
package app.image;

import android.graphics.Bitmap;

/**
 * Bitmaps a screen keeps by key.
 */
public interface BitmapCache {
    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

    void clear();
}
