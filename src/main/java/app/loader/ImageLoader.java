/*
 * Turns a string key into a Bitmap, with kind choosing how the key is read. With kind 1 the key is
 * a device id, and the stored photo of the matching child is decoded. With any other kind the key
 * is a drawable resource id.
 */
package app.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.data.Child;
import app.database.LocalDatabase;

/**
 * Loads the picture for a notification row: the photo of the child whose device the key names.
 */
public class ImageLoader {
    public final int kind;

    /** Loads drawables by resource id. */
    public ImageLoader() {
        this(0);
    }

    /** 1: a child's photo by device id; else a drawable by resource id. */
    public ImageLoader(int kind) {
        this.kind = kind;
    }

    /** The photo of the child using the device with this id, or null. */
    public Bitmap load(Context context, String deviceId) {
        try {
            if (kind != 1) {
                // Parsing failures in either branch land in the catch below, so a non-numeric key
                // gives null instead of throwing.
                return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(deviceId));
            }
            Child child = LocalDatabase.getMemberByDeviceId(Long.parseLong(deviceId), context);
            // Null when no child matches or the child has no stored image.
            return child == null || child.image == null ? null : BitmapFactory.decodeByteArray(child.image, 0, child.image.length);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
