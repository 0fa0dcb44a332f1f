package com.daltaza.fkb.saas.android.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a picture before upload: scales it down to at most {@link #MAX_SIDE} pixels on its
 * longer side, turns it upright by its EXIF orientation and stores it as a JPEG.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1600;

    /**
     * @param srcPath picture to compress
     * @param saveDir folder for the result, created when missing
     * @param quality JPEG quality, 0-100
     * @return path of the compressed JPEG
     */
    public static String compress(String srcPath, String saveDir, int quality) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + srcPath);
        }
        int degree = new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        degree = degree == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : degree == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : degree == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        File dir = new File(saveDir);
        dir.mkdirs();
        File target = new File(dir, System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }
}
