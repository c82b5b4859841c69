/*
 * Bitmap helpers. decodeUri opens the source twice, once for its size only and once for the
 * pixels, and toBase64 turns a bitmap into text.
 */
package com.teltaria.framework.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes the image behind a content or file Uri, halving it until its longer side is at most
     * 2048 px.
     */
    public static Bitmap decodeUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated; this stream is then closed, so a second one is opened below.
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Doubles the sample until it fits. For 5000 px: 5000/1 and 5000/2 exceed 2048, and 5000/4
        // = 1250 fits, so sample is 4. An unreadable image leaves the sizes at -1 and the sample
        // at 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * PNG bytes of the bitmap as Base64 text without line breaks.
     */
    public static String toBase64(Bitmap bitmap) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
