/*
 * Turns a photo upright: getRotation reads the EXIF orientation tag as degrees, and rotate applies
 * those degrees to a decoded bitmap, so callers decode first and then rotate by what getRotation
 * returned.
 */
package com.mellavio.familyphotoframes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ImageRotator {

    /**
     * The degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for. A camera capture
     * is a file URI and is read by its path, a picked image through the ContentResolver.
     */
    public static int getRotation(Context context, Uri uri, boolean fromCamera) throws IOException {
        ExifInterface exif;
        if (fromCamera) {
            exif = new ExifInterface(uri.getPath());
        } else {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                exif = new ExifInterface(in);
            }
        }
        // A missing tag reads as normal, and mirrored or transposed orientations also fall to the
        // default, so they come back as 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // No rotation returns the very same bitmap, not a copy.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 the sides swap, so a 1050 x 550 bitmap comes back 550 x 1050; true asks
        // for filtered sampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
