/*
 * Stand-in for the KSY streamer SDK's CameraTouchHelper (com.ksyun.media.streamer.capture.camera):
 * the preview's touch listener. A tap focuses the camera on the touched area (the hint view shows
 * the area, then whether focus succeeded); two fingers zoom the camera (the hint view shows the
 * ratio). The camera is the streamer's (CameraCapture), through android.hardware.Camera.
 */
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

import java.util.Collections;

public class CameraTouchHelper implements View.OnTouchListener {
    /** Half the side of the focus area, in view pixels. */
    private static final int FOCUS_HALF = 60;

    private CameraCapture cameraCapture;
    private ICameraHintView hintView;
    private float startSpan;
    private int startZoom;
    private boolean zooming;

    public void setCameraCapture(CameraCapture capture) {
        cameraCapture = capture;
    }

    public void setCameraHintView(ICameraHintView view) {
        hintView = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Camera camera = cameraCapture == null ? null : cameraCapture.getCamera();
        if (camera == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;
                startSpan = span(event);
                startZoom = camera.getParameters().getZoom();
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() > 1 && startSpan > 0) {
                    zoom(camera, span(event) / startSpan);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!zooming) {
                    focus(camera, view, (int) event.getX(), (int) event.getY());
                }
                zooming = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void zoom(Camera camera, float scale) {
        Camera.Parameters parameters = camera.getParameters();
        float ratio = scale;
        if (parameters.isZoomSupported()) {
            int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), Math.round(startZoom * scale + (scale - 1) * 10)));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            ratio = parameters.getZoomRatios().get(zoom) / 100f;
        }
        if (hintView != null) {
            hintView.updateZoomRatio(Math.max(1f, ratio));
        }
    }

    private void focus(Camera camera, View view, int x, int y) {
        Rect area = new Rect(x - FOCUS_HALF, y - FOCUS_HALF, x + FOCUS_HALF, y + FOCUS_HALF);
        if (hintView != null) {
            hintView.startFocus(area);
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
            // camera focus areas run from -1000 to 1000 across the view
            Rect cameraArea = new Rect(clamp(area.left * 2000 / view.getWidth() - 1000),
                    clamp(area.top * 2000 / view.getHeight() - 1000),
                    clamp(area.right * 2000 / view.getWidth() - 1000),
                    clamp(area.bottom * 2000 / view.getHeight() - 1000));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(cameraArea, 1000)));
            camera.setParameters(parameters);
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                if (hintView != null) {
                    hintView.setFocused(success);
                }
            }
        });
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
