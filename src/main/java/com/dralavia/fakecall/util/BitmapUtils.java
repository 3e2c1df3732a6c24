/*
 * Decodes image files at a reduced power-of-two sample size, so a large picture never has to be
 * loaded at full resolution. It makes two passes over the same file: one reads only the size, the
 * other decodes pixels with the chosen sample size.
 */
package com.dralavia.fakecall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes the file at the largest power-of-two reduction that still covers reqWidth by
     * reqHeight; null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight; no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int inSampleSize = 1;
            // Doubles while halving again still covers the request; a 4000x3000 file asked for
            // 1000x700 goes 1, 2, 4 and stops, since 4000/8 is 500.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
