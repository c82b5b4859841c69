/*
 * Stand-in for the KSY live streamer SDK's KSYStreamer (com.ksyun.media.streamer.kit), which is
 * not served: a plain device of camera, encoder and RTMP push.
 *  - The camera is the platform's android.hardware.Camera of the facing set (0 back, 1 front),
 *    opened by startCameraPreview and closed by stopCameraPreview; its parameters are reached
 *    through getCameraCapture(). The preview view is kept as given (nothing is drawn into it);
 *    the preview mixer's mirror shows as the view's mirroring. The torch is the back camera's.
 *  - The encoder settings (target size, fps, bitrates, audio) go out as the stream's metadata;
 *    the filters, the watermark and the preview settings are kept, not drawn.
 *  - startStream pushes to the URL with RtmpPublisher on a thread of its own; stopStream ends
 *    the push.
 * Callbacks come on the main thread, as the SDK's do: info 1000 camera ready, 1002 camera
 * switched, 0 streaming; errors -2001 no camera to open, and the push's -1009, -1006, -1010,
 * -1007 (RtmpPublisher). With auto restart on, a failed push is tried again after the interval
 * until stopStream.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexMixer;
import com.ksyun.media.streamer.publisher.RtmpPublisher;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.util.LinkedHashMap;
import java.util.Map;

public class KSYStreamer {
    private static final String TAG = "KSYStreamer";
    private static final int INFO_OPEN_STREAM_SUCCESS = 0;
    private static final int INFO_CAMERA_INIT_DONE = 1000;
    private static final int INFO_CAMERA_FACING_CHANGED = 1002;
    private static final int ERROR_CAMERA_UNKNOWN = -2001;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CameraCapture cameraCapture = new CameraCapture();
    private final ImgTexFilterMgt filterMgt = new ImgTexFilterMgt();
    private final ImgTexMixer previewMixer = new ImgTexMixer();
    private final GLRender glRender = new GLRender();
    private final RtmpPublisher publisher = new RtmpPublisher();
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    private int cameraFacing;
    private boolean previewing;
    private String url;
    private int encodeMethod = 3;
    private int videoCodecId = 1;
    private float targetFps = 15;
    private float iFrameInterval = 3;
    private int targetWidth = 360;
    private int targetHeight = 640;
    private int videoBitrate = 600 * 1000;
    private int audioSampleRate = 44100;
    private int audioBitrate = 48 * 1000;
    private int audioChannels = 1;
    private boolean muteAudio;
    private boolean autoRestart;
    private int restartInterval;
    /** The push running now (or failed and waiting for a restart); null when not streaming. */
    private Push push;

    public KSYStreamer(Context context) {
    }

    // ---- camera and preview ----

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public void setDisplayPreview(GLSurfaceView view) {
        previewMixer.setDisplay(view);
    }

    public ImgTexMixer getImgTexPreviewMixer() {
        return previewMixer;
    }

    /** Mirrors the front camera's picture in the stream (no picture is pushed here). */
    public void setFrontCameraMirror(boolean mirror) {
    }

    /**
     * This stub ignores the index, while the SDK's streamer sets its preview resolution from it.
     */
    public void setPreviewResolution(int idx) {
    }

    public void setCameraCaptureResolution(int idx) {
    }

    public void setPreviewFps(float fps) {
    }

    /**
     * The degrees are ignored in this stub, while the SDK's streamer rotates its picture by them.
     */
    public void setRotateDegrees(int degrees) {
    }

    public void setEnableImgBufBeauty(boolean enable) {
    }

    public void setEnableRepeatLastFrame(boolean enable) {
    }

    public void startCameraPreview() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!previewing) {
                    openCamera(INFO_CAMERA_INIT_DONE);
                }
            }
        });
    }

    public void stopCameraPreview() {
        previewing = false;
        Camera camera = cameraCapture.getCamera();
        cameraCapture.setCamera(null);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == 0 ? 1 : 0;
        if (previewing) {
            stopCameraPreview();
            openCamera(INFO_CAMERA_FACING_CHANGED);
        }
    }

    private void openCamera(int info) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing == cameraFacing) {
                try {
                    Camera camera = Camera.open(id);
                    camera.startPreview();
                    cameraCapture.setCamera(camera);
                    previewing = true;
                    info(info);
                } catch (RuntimeException e) {
                    Log.w(TAG, "camera " + id + " failed to open", e);
                    error(ERROR_CAMERA_UNKNOWN);
                }
                return;
            }
        }
        Log.w(TAG, "no camera facing " + cameraFacing);
        error(ERROR_CAMERA_UNKNOWN);
    }

    public CameraCapture getCameraCapture() {
        return cameraCapture;
    }

    /** Turns the back camera's torch on or off; false when there is none (front camera, closed). */
    public boolean toggleTorch(boolean open) {
        Camera camera = cameraCapture.getCamera();
        if (camera == null || cameraFacing != 0) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * Empty in this stub, as is onPause, so the camera stays open and previewing while the
     * activity is paused; the SDK's streamer pauses and resumes its capture and rendering in these
     * two calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    // ---- filters and watermark ----

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return filterMgt;
    }

    public GLRender getGLRender() {
        return glRender;
    }

    /** The logo over the picture at (x, y), size (w, h), as fractions of the target size. */
    public void showWaterMarkLogo(Bitmap logo, float x, float y, float w, float h, float alpha) {
    }

    // ---- encoder ----

    /** 2 hardware, 3 software. */
    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    /**
     * This stub ignores the profile and leaves it out of the stream metadata, while the SDK's
     * streamer passes it to its video encoder.
     */
    public void setVideoEncodeProfile(int profile) {
    }

    /** 1 H.264, 2 H.265. */
    public void setVideoCodecId(int id) {
        videoCodecId = id;
    }

    public void setIFrameInterval(float seconds) {
        iFrameInterval = seconds;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public void setTargetResolution(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setVideoBitrate(int bps) {
        videoBitrate = bps;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setAudioBitrate(int bps) {
        audioBitrate = bps;
    }

    public void setAudioChannels(int channels) {
        audioChannels = channels;
    }

    public void setMuteAudio(boolean mute) {
        muteAudio = mute;
    }

    /** Silence in place of the microphone (while the app is in the background). */
    public void setUseDummyAudioCapture(boolean dummy) {
    }

    // ---- push ----

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnableAutoRestart(boolean enable, int intervalMs) {
        autoRestart = enable;
        restartInterval = intervalMs;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public RtmpPublisher getRtmpPublisher() {
        return publisher;
    }

    /** Starts pushing to the URL set; false when there is none or a push is running. */
    public boolean startStream() {
        if (TextUtils.isEmpty(url) || (push != null && !push.failed)) {
            return false;
        }
        Push p = new Push(url);
        push = p;
        p.running = publisher.start(url, streamInfo(), p);
        return true;
    }

    public boolean stopStream() {
        Push p = push;
        push = null;
        if (p == null) {
            return false;
        }
        p.running.stop();
        return true;
    }

    public void release() {
        stopStream();
        stopCameraPreview();
    }

    private Map<String, Object> streamInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("width", targetWidth);
        info.put("height", targetHeight);
        info.put("framerate", targetFps);
        info.put("videocodecid", videoCodecId == 2 ? "hvc1" : "avc1");
        info.put("videodatarate", videoBitrate / 1000);
        info.put("encoder", encodeMethod == 2 ? "hardware" : "software");
        info.put("keyframeinterval", iFrameInterval);
        info.put("audiocodecid", "mp4a");
        info.put("audiodatarate", audioBitrate / 1000);
        info.put("audiosamplerate", audioSampleRate);
        info.put("stereo", audioChannels == 2);
        info.put("audiomuted", muteAudio);
        return info;
    }

    private void info(int what) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(what, 0, 0);
        }
    }

    private void error(int what) {
        if (onErrorListener != null) {
            onErrorListener.onError(what, 0, 0);
        }
    }

    /** One push to one URL (RtmpPublisher runs it on its own thread). */
    private final class Push implements RtmpPublisher.Listener {
        final String target;
        volatile boolean failed;
        RtmpPublisher.Push running;

        Push(String target) {
            this.target = target;
        }

        @Override
        public void onPublished() {
            Log.i(TAG, "streaming to " + target);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (push == Push.this) {
                        info(INFO_OPEN_STREAM_SUCCESS);
                    }
                }
            });
        }

        @Override
        public void onFailed(final RtmpPublisher.PushException e) {
            Log.w(TAG, "push to " + target + " failed (" + e.code + "): " + e.getMessage());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (push != Push.this) {
                        return;
                    }
                    failed = true;
                    error(e.code);
                    if (autoRestart && push == Push.this) {
                        main.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (push == Push.this) {
                                    startStream();
                                }
                            }
                        }, restartInterval);
                    }
                }
            });
        }
    }
}
