/*
 * Stand-in for the KSY streamer SDK's CameraCapture (com.ksyun.media.streamer.capture): the
 * streamer's camera, the platform's android.hardware.Camera opened by KSYStreamer while the
 * preview runs. Its parameters are null while no camera is open, as the SDK's are.
 */
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {
    private Camera camera;

    /** The open camera, or null (KSYStreamer). */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getCameraParameters() {
        Camera c = camera;
        return c == null ? null : c.getParameters();
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        Camera c = camera;
        if (c != null && parameters != null) {
            c.setParameters(parameters);
        }
    }
}
