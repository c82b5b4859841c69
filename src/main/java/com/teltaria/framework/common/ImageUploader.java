/*
 * Builder-style uploader. create fixes the path and URL, maxSize optionally caps the bytes, and
 * upload shrinks the file on the calling thread before posting it. The post uses a new async
 * client that shares the API cookie store. If the file cannot be read, onError runs before any
 * request and onStart never does. Otherwise the HTTP handler calls onStart, then either onResponse
 * or onError.
 */
package com.teltaria.framework.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teltaria.framework.net.AsyncHttpHolder;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Uploads one image file as the multipart part "file" to a URL, with the session cookies of the
 * API client. An image larger than maxSize is sent re-encoded as a JPEG small enough. The callback
 * runs on the thread that called upload (it must have a Looper) and gets the server's JSON reply.
 */
public class ImageUploader {

    public interface Callback {
        void onStart();

        void onError(String msg);

        void onResponse(JSONObject jsonObject);
    }

    private final String path;
    private final String url;
    /**
     * No cap by default, so the file is sent as it is.
     */
    private int maxSize = Integer.MAX_VALUE;

    private ImageUploader(String path, String url) {
        this.path = path;
        this.url = url;
    }

    public static ImageUploader create(String path, String url) {
        return new ImageUploader(path, url);
    }

    /** Largest size in bytes of the file sent. */
    public ImageUploader maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public void upload(final Callback callback) {
        RequestParams params = new RequestParams();
        try {
            File file = fitToMaxSize(new File(path));
            // The MIME type follows the name only: a .png file is sent as PNG, and anything else,
            // including the re-encoded .jpg copy, is sent as JPEG.
            params.put("file", file, file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        } catch (IOException e) {
            callback.onError("图片读取失败");
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // Sharing the cookie store carries the API session over to this separate client.
        client.setCookieStore(AsyncHttpHolder.getCookieStore());
        client.addHeader("User-Agent", "LivePlatform Api Client");
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures with a JSON body and failures with a text body both reduce to the
                // throwable's message; the body itself is not passed on.
                callback.onError(throwable == null ? "上传失败" : String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onError(throwable == null ? "上传失败" : String.valueOf(throwable.getMessage()));
            }
        });
    }

    /** The file itself if small enough, else a scaled-down JPEG copy in the cache directory. */
    private File fitToMaxSize(File file) throws IOException {
        if (!file.isFile()) {
            throw new IOException("no such file: " + file);
        }
        // Files already within the cap are sent untouched, whatever their format.
        if (file.length() <= maxSize) {
            return file;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        // Named after the source file, so the next oversized upload of a file with the same name
        // overwrites this copy.
        File out = new File(AppContext.getContext().getCacheDir(), "upload_" + file.getName() + ".jpg");
        while (true) {
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // Each pass re-encodes at quality 85 over the same output file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            }
            // Stops at the cap, or once the width is at most 16 px so the loop always ends; in
            // that case the last, still oversized JPEG is sent.
            if (out.length() <= maxSize || bitmap.getWidth() <= 16) {
                return out;
            }
            // Each pass scales both sides to three quarters, about 56% of the pixels: 1000x800
            // becomes 750x600, then 562x450.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
        }
    }
}
