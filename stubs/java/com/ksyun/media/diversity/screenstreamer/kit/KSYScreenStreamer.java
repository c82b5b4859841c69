/*
 * Stand-in for the KSY screen streamer SDK (not served here). The real one is a device: it captures
 * the screen (MediaProjection), encodes it and pushes it over RTMP. This one keeps the settings it
 * is given and really publishes to the push address with the KSY streamer stand-in's RtmpPublisher
 * (port 1935 unless the URL names one): startStream() publishes the stream with its settings and
 * the app's setMetaData as the stream's metadata, without media frames, until stopStream(). It
 * reports on the main thread as the SDK does: info 0 once the stream is published; errors -1009
 * (host not resolved), -1006 (connect failed, not an RTMP server or URL), -1010 (the server
 * refused the publish) and -1007 (the connection broke while streaming). Auto-restart is kept as
 * a setting only.
 */
package com.ksyun.media.diversity.screenstreamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.publisher.RtmpPublisher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class KSYScreenStreamer {
    private static final String TAG = "KSYScreenStreamer";
    private static final int INFO_OPEN_STREAM_SUCCESS = 0;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private float targetFps;
    private float iFrameInterval;
    private int encodeMethod;
    private int videoBitrate;
    private int targetResolution;
    private int videoEncodeProfile;
    private int audioKBitrate;
    private int videoCodecId;
    private int videoEncodeScene;
    private int audioChannels;
    private boolean landscape;
    private boolean autoRestart;
    private int autoRestartInterval;
    private volatile boolean audioMuted;
    private volatile Bitmap image;
    private Map<String, String> metaData = new HashMap<String, String>();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private StatsLogReport.OnLogEventListener logListener;
    private final RtmpPublisher publisher = new RtmpPublisher();
    private volatile boolean streaming;
    private RtmpPublisher.Push push;

    /**
     * The context is ignored here, while the SDK uses it to capture the screen.
     */
    public KSYScreenStreamer(Context context) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTargetFps(float fps) {
        targetFps = fps;
    }

    public void setIFrameInterval(float seconds) {
        iFrameInterval = seconds;
    }

    public void setEncodeMethod(int method) {
        encodeMethod = method;
    }

    public void setVideoBitrate(int bps) {
        videoBitrate = bps;
    }

    public void setTargetResolution(int index) {
        targetResolution = index;
    }

    public void setVideoEncodeProfile(int profile) {
        videoEncodeProfile = profile;
    }

    public void setAudioKBitrate(int kbps) {
        audioKBitrate = kbps;
    }

    public void setVideoCodecId(int codecId) {
        videoCodecId = codecId;
    }

    public void setVideoEncodeScene(int scene) {
        videoEncodeScene = scene;
    }

    public void setAudioChannels(int channels) {
        audioChannels = channels;
    }

    public void setIsLandspace(boolean landscape) {
        this.landscape = landscape;
    }

    public void setEnableAutoRestart(boolean enable, int intervalMs) {
        autoRestart = enable;
        autoRestartInterval = intervalMs;
    }

    public void setMuteAudio(boolean mute) {
        // The flag is only stored here and reaches the server once, as the audiomuted metadata
        // when startStream() runs; the SDK mutes the live audio at any time.
        audioMuted = mute;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        logListener = listener;
    }

    public void setMetaData(Map<String, String> metaData) {
        this.metaData = new HashMap<String, String>(metaData);
    }

    /** Pushes the still image in place of the screen until stopImageCapture(). */
    public void startImageCapture(Bitmap bitmap, boolean repeat) {
        // Here the bitmap is only stored and repeat is ignored, so no frame of the image is ever
        // sent, while the SDK encodes the image into the stream.
        image = bitmap;
    }

    public void stopImageCapture() {
        image = null;
    }

    public void startStream() {
        if (streaming) {
            return;
        }
        streaming = true;
        final Map<String, Object> meta = streamInfo();
        final String target = url;
        push = publisher.start(target, meta, new RtmpPublisher.Listener() {
            @Override
            public void onPublished() {
                log("stream open: url=" + target + " meta=" + meta);
                info(INFO_OPEN_STREAM_SUCCESS);
            }

            @Override
            public void onFailed(RtmpPublisher.PushException e) {
                Log.w(TAG, "push to " + target + " failed: " + e.getMessage());
                error(e.code);
            }
        });
    }

    public void stopStream() {
        streaming = false;
        if (push != null) {
            push.stop();
            push = null;
        }
    }

    public void release() {
        stopStream();
        infoListener = null;
        errorListener = null;
        logListener = null;
    }

    /** The settings as the stream's metadata, then the app's own entries. */
    private Map<String, Object> streamInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("resolution", targetResolution);
        info.put("landscape", landscape);
        info.put("framerate", targetFps);
        info.put("keyframeinterval", iFrameInterval);
        info.put("videocodecid", videoCodecId == 2 ? "hvc1" : "avc1");
        info.put("videodatarate", videoBitrate / 1000);
        info.put("encoder", encodeMethod == 2 ? "hardware" : "software");
        info.put("profile", videoEncodeProfile);
        info.put("scene", videoEncodeScene);
        info.put("audiocodecid", "mp4a");
        info.put("audiodatarate", audioKBitrate);
        info.put("stereo", audioChannels == 2);
        info.put("audiomuted", audioMuted);
        info.put("autorestart", autoRestart ? autoRestartInterval : 0);
        info.putAll(metaData);
        return info;
    }

    private void info(final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (streaming && infoListener != null) {
                    infoListener.onInfo(what, 0, 0);
                }
            }
        });
    }

    /** Errors end the stream; none is reported after stopStream(). */
    private void error(final int what) {
        if (!streaming) {
            return;
        }
        Log.d(TAG, "error " + what + " for " + url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!streaming) {
                    return;
                }
                streaming = false;
                if (errorListener != null) {
                    errorListener.onError(what, 0, 0);
                }
            }
        });
    }

    private void log(final String line) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (logListener != null) {
                    logListener.onLogEvent(new StringBuilder(line));
                }
            }
        });
    }
}
