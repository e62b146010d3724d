/*
 * Does all its work in onCreate and then finishes at once. The source is opened twice, once to
 * decode the image and once to read its EXIF orientation. Any IOException or RuntimeException,
 * including a null source, output or image, ends in RESULT_CANCELED.
 */
package com.sollator.ui.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image in the intent's data to the largest centred area of the aspect aspect_x by
 * aspect_y, writes it as a JPEG to the EXTRA_OUTPUT Uri and returns RESULT_OK; an image it cannot
 * read or write returns RESULT_CANCELED. The output keeps the source's EXIF orientation.
 */
public class CropImageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The aspect defaults to 1:1 when the extras are missing.
        int aspectX = getIntent().getIntExtra("aspect_x", 1);
        int aspectY = getIntent().getIntExtra("aspect_y", 1);
        try {
            Bitmap image;
            String orientation;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(in);
            }
            try (InputStream in = getContentResolver().openInputStream(source)) {
                orientation = new ExifInterface(in).getAttribute(ExifInterface.TAG_ORIENTATION);
            }
            // The width is capped so that the matching height fits. Example: a 1000x600 image at
            // 16:9 gives width min(1000, 600*16/9 = 1066) = 1000 and height 1000*9/16 = 562.
            int width = Math.min(image.getWidth(), image.getHeight() * aspectX / aspectY);
            int height = width * aspectY / aspectX;
            // The offsets centre the crop, and integer halving leaves an odd extra pixel on the
            // right or bottom.
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (orientation != null) {
                // The JPEG from compress has no orientation tag, so the source's tag is copied
                // into the file found by the output's path.
                ExifInterface exif = new ExifInterface(output.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
            setResult(RESULT_OK);
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
