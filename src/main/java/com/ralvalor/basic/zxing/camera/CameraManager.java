/*
 * Holds the one camera used for scanning; init creates it once and getInstance shares it.
 * openDriver opens the camera on a surface and picks a preview size, and startPreview and
 * stopPreview track whether frames are flowing. The request methods act only while frames flow.
 * Each request registers a one-shot callback plus a handler that the callback clears before use,
 * so every request yields at most one message. getFramingRect gives the on-screen scan area in
 * screen pixels, and buildLuminanceSource wraps a raw frame for the decoder.
 */
package com.ralvalor.basic.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for scanning: opens it on the preview surface with the preview size closest to
 * the screen's shape, hands single preview frames and auto-focus results to a handler, and turns a
 * frame into the luminance source the decoder reads.
 */
public final class CameraManager {
    /**
     * Set once by init and never cleared; getInstance returns null until init has run, which the
     * viewfinder checks for.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    /**
     * True between startPreview and stopPreview; requestPreviewFrame and requestAutoFocus do
     * nothing while it is false.
     */
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The handler is taken and cleared before sending, so any further frame for the same
            // request is dropped.
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null && cameraResolution != null) {
                // The frame size goes in arg1 and arg2, so the receiver can build the luminance
                // source without asking the camera.
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = autoFocusHandler;
            autoFocusHandler = null;
            if (handler != null) {
                // Focus again a little later, while the preview runs.
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), 1500L);
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            // Only the application context is kept, so this long-lived singleton holds no
            // activity.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Calling openDriver again while a camera is open changes nothing, including the preview
        // surface.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = bestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            // The size is read back from the camera rather than taken from the chosen size, so
            // cameraResolution matches what the camera uses even when no size was set.
            Camera.Size preview = camera.getParameters().getPreviewSize();
            cameraResolution = new Point(preview.width, preview.height);
        }
    }

    private Camera.Size bestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The camera's frame is landscape: compare with the screen's long side over its short side.
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        Camera.Size best = null;
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The aspect-ratio gap dominates; the distance between the width and the screen height
            // adds a small tie-breaker, with 1000 px counting as 0.1. On a 1080x1920 screen (ratio
            // 1.78), 1920x1080 scores 0 and 1280x720 scores 0.064, so the larger size wins.
            float score = Math.abs((float) size.width / size.height - screenRatio)
                    + Math.abs(size.width - metrics.heightPixels) / 10000f;
            // The strict comparison keeps the first of several equally scored sizes.
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    public void closeDriver() {
        if (camera != null) {
            // Stopping first clears the callbacks and handlers before the camera is released.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The pending one-shot callback is removed before stopping, so no frame message
            // follows a stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data). */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            // A one-shot callback delivers only the next frame, so the decode loop must ask again
            // for each frame.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = what;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                autoFocusHandler = null;   // a camera without auto focus
            }
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    /** The frame area the viewfinder marks on the screen: a centred square of 5/8 of the short side. */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 1080x1920 screen the side is 675, giving the rectangle from 202,622 to 877,1297.
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** The whole preview frame (its Y plane) as the decoder's input. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The frame is not cropped to the framing rectangle: the decoder searches the whole width
        // by height, with no horizontal flip.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
