/*
 * Scales a bitmap into a new ARGB_8888 bitmap by drawing a source rectangle of it into a
 * destination rectangle with bitmap filtering. Mode 1 crops the source around its centre to the
 * wanted aspect ratio and fills the full wanted size. Mode 2 keeps the whole source and shrinks
 * the output so it fits inside the wanted size. Any other mode stretches the whole source to the
 * wanted size.
 */
package app.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight, int scaleMode) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        Rect src;
        if (scaleMode == 1) {
            float dstPossibleRatio = wantedWidth;
            float dstPossibleRatioH = wantedHeight;
            float srcRatio = (float) srcWidth / srcHeight;
            float cropRatio = dstPossibleRatio / dstPossibleRatioH;
            // Example for mode 1: a 400x200 source (ratio 2) and wanted 100x100 (ratio 1) give
            // newWidth 200 and offset 100, so columns 100 to 300 are kept.
            if (srcRatio > cropRatio) {
                int newWidth = (int) (srcHeight * cropRatio);
                int offset = (srcWidth - newWidth) / 2;
                src = new Rect(offset, 0, offset + newWidth, srcHeight);
            } else {
                int newHeight = (int) (srcWidth / cropRatio);
                int offset = (srcHeight - newHeight) / 2;
                src = new Rect(0, offset, srcWidth, offset + newHeight);
            }
        } else {
            src = new Rect(0, 0, srcWidth, srcHeight);
        }


        Rect dst;

        srcWidth = bitmap.getWidth();
        srcHeight = bitmap.getHeight();

        if (scaleMode == 2) {
            float srcRatio = (float) srcWidth / srcHeight;
            float dstPossibleRatio = wantedWidth;
            float dstPossibleRatioH = wantedHeight;
            float dstRatio = dstPossibleRatio / dstPossibleRatioH;

            if (srcRatio > dstRatio) {
                int newWidth = wantedWidth;
                // Example: a 400x200 source into 100x100 has srcRatio 2 above 1, so the output is
                // 100 wide and 100 / 2 = 50 high.
                int newHeight = (int) (dstPossibleRatio / srcRatio);
                dst = new Rect(0, 0, newWidth, newHeight);
            } else {
                int newWidth = (int) (wantedHeight * srcRatio);
                int newHeight = wantedHeight;
                dst = new Rect(0, 0, newWidth, newHeight);
            }
        } else {
            dst = new Rect(0, 0, wantedWidth, wantedHeight);
        }

        // The output takes the size of the destination rectangle.
        Bitmap output = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint filterPainter = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, src, dst, filterPainter);
        return output;
    }
}
