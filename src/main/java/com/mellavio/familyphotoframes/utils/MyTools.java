/*
 * Shared helpers for the editor: a touch listener that dims buttons while pressed, a sampled
 * decoder that reads an image twice through the ContentResolver, first for its size and then for
 * its pixels, and a gallery writer that picks MediaStore or a plain file by API level. Both save
 * paths write through compressJpeg, so a null stream or a failed compression always reaches the
 * caller as an IOException.
 */
package com.mellavio.familyphotoframes.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyTools {

    /**
     * Given to every button: dims it while the finger is down and returns false, so that the
     * view's own click still fires.
     */
    public static final View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            return false;
        }
    };

    /**
     * Decodes the image with the largest power-of-two inSampleSize that keeps both sides at least
     * minWidth and minHeight. A URI that cannot be opened or decoded throws.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int minWidth, int minHeight) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass only fills outWidth and outHeight; it consumes the stream, so the pixel
        // pass below opens a fresh one.
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubling stops as soon as the next size would fall below either minimum: 1024 x 1024
        // with minimum 512 x 512 goes to 2, since 512 still fits, then stops because 256 does not,
        // decoding 512 wide; 1023 wide stays at 1, since 511 is already too small.
        while (options.outWidth / (options.inSampleSize * 2) >= minWidth
                && options.outHeight / (options.inSampleSize * 2) >= minHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot decode, which becomes an IOException
            // here.
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        }
    }

    /**
     * Saves the bitmap as fileName + ".jpg" into the gallery under Pictures/folderName: through
     * MediaStore from API 29, below that as a file announced to the media scanner.
     */
    public static void saveImage(Context context, Bitmap bitmap, String folderName, String fileName) throws IOException {
        String name = fileName + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
            // insert can return null when the provider refuses the row; nothing is written then.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + name);
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                compressJpeg(bitmap, out);
            }
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
            // An existing folder is used as is; mkdirs is tried only when it is missing.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            File file = new File(folder, name);
            try (OutputStream out = new FileOutputStream(file)) {
                compressJpeg(bitmap, out);
            }
            // The scan makes the new file known to the media store so it shows up in the gallery.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
    }

    private static void compressJpeg(Bitmap bitmap, OutputStream out) throws IOException {
        // JPEG at quality 90; the stream is left for the caller's try-with-resources to close.
        if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            throw new IOException("Cannot write the image");
        }
    }
}
