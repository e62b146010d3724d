/*
 * Loads one image off the main thread and shows it in an ImageView. onPreExecute first shows the
 * default resource. doInBackground asks the ImageLoader for the key. onPostExecute puts a non-null
 * result into the cache and swaps it into the view.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.loader.ImageLoader;
import app.location.BackgroundTask;

/**
 * Loads a row's picture in the background, keeps it in the screen's cache and shows it, or the
 * default picture when there is none.
 */
public class BitmapLoaderTask implements BackgroundTask.Callback<Bitmap> {
    public final Context context;
    public final BitmapCache cache;
    public final ImageLoader loader;
    public final String key;
    public final ImageView view;
    public final int defaultImage;

    public BitmapLoaderTask(Context context, BitmapCache cache, ImageLoader loader, String key, ImageView view, int defaultImage) {
        this.context = context;
        this.cache = cache;
        this.loader = loader;
        this.key = key;
        this.view = view;
        this.defaultImage = defaultImage;
    }

    @Override
    public void onPreExecute() {
        view.setImageResource(defaultImage);
    }

    @Override
    public Bitmap doInBackground() {
        return loader.load(context, key);
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        // A null result leaves the default picture from onPreExecute in place and caches nothing.
        if (bitmap != null) {
            // The cache is optional; without one, the bitmap is only shown.
            if (cache != null) {
                cache.put(key, bitmap);
            }
            view.setImageBitmap(bitmap);
        }
    }
}
