/*
 * Stand-in for the KSY streamer SDK's bitmap loader (not served here): loads an image from
 * "assets://name", "file://path" or a plain path, scaled to the size asked for.
 */
package com.ksyun.media.streamer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /** Null when the image cannot be read; width or height 0 keeps the image's own size. */
    public static Bitmap loadBitmap(Context context, String url, int width, int height) {
        Bitmap bitmap;
        try (InputStream in = url.startsWith("assets://")
                ? context.getAssets().open(url.substring("assets://".length()))
                : new FileInputStream(url.startsWith("file://") ? url.substring("file://".length()) : url)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("BitmapLoader", "cannot load " + url, e);
            return null;
        }
        if (bitmap == null || width <= 0 || height <= 0
                || bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
