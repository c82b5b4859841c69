/*
 * Stand-in for the KSY screen streamer SDK (not served here). The real one is a device: it captures
 * the screen (MediaProjection), encodes it and pushes it over RTMP. This one keeps the settings it
 * is given and really reaches for the push address: startStream() resolves the host, connects
 * (port 1935 unless the URL names one) and does the RTMP handshake, then holds the connection
 * without sending media. It reports on the main thread as the SDK does: info 0 once the stream is
 * open; errors -1009 (host not resolved), -1006 (connect failed), -1010 (the server refused the
 * publish: not an rtmp:// URL, or the connection closed during the handshake) and -1007 (the
 * connection broke while streaming). Auto-restart is kept as a setting only.
 */
package com.ksyun.media.diversity.screenstreamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class KSYScreenStreamer {
    private static final String TAG = "KSYScreenStreamer";
    private static final int INFO_OPEN_STREAM_SUCCESS = 0;
    private static final int ERROR_CONNECT_FAILED = -1006;
    private static final int ERROR_CONNECT_BREAKED = -1007;
    private static final int ERROR_DNS_PARSE_FAILED = -1009;
    private static final int ERROR_PUBLISH_FAILED = -1010;
    private static final int HANDSHAKE_SIZE = 1536;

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
    private volatile boolean streaming;
    private volatile Socket socket;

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
        final String target = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                push(target);
            }
        }, "KSYScreenPush").start();
    }

    public void stopStream() {
        streaming = false;
        closeSocket();
    }

    public void release() {
        stopStream();
        infoListener = null;
        errorListener = null;
        logListener = null;
    }

    private void push(String target) {
        if (target == null || !target.startsWith("rtmp://")) {
            error(ERROR_PUBLISH_FAILED);
            return;
        }
        String hostPort = target.substring("rtmp://".length()).split("/", 2)[0];
        int colon = hostPort.lastIndexOf(':');
        String host = colon > 0 ? hostPort.substring(0, colon) : hostPort;
        int port = 1935;
        InetAddress address;
        try {
            if (colon > 0) {
                port = Integer.parseInt(hostPort.substring(colon + 1));
            }
            address = InetAddress.getByName(host);
        } catch (UnknownHostException | NumberFormatException e) {
            error(ERROR_DNS_PARSE_FAILED);
            return;
        }
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(address, port), 5000);
        } catch (IOException e) {
            closeSocket();
            error(ERROR_CONNECT_FAILED);
            return;
        }
        try {
            handshake(s);
        } catch (IOException e) {
            closeSocket();
            error(ERROR_PUBLISH_FAILED);
            return;
        }
        if (!streaming) {
            return;
        }
        log("stream open: url=" + target + " resolution=" + targetResolution + " bitrate=" + videoBitrate
                + " fps=" + targetFps + " gop=" + iFrameInterval + " encode=" + encodeMethod + " profile="
                + videoEncodeProfile + " codec=" + videoCodecId + " scene=" + videoEncodeScene + " audio="
                + audioKBitrate + "k/" + audioChannels + "ch landscape=" + landscape + " autoRestart="
                + autoRestart + "/" + autoRestartInterval + " meta=" + metaData);
        info(INFO_OPEN_STREAM_SUCCESS);
        try {
            while (s.getInputStream().read() != -1) {
                // the server's acknowledgements are not interpreted
            }
        } catch (IOException ignored) {
        }
        closeSocket();
        error(ERROR_CONNECT_BREAKED);
    }

    /** C0+C1 out, S0+S1+S2 in, C2 (the echo of S1) out. */
    private static void handshake(Socket s) throws IOException {
        byte[] c1 = new byte[HANDSHAKE_SIZE];
        new Random().nextBytes(c1);
        int time = (int) System.currentTimeMillis();
        c1[0] = (byte) (time >>> 24);
        c1[1] = (byte) (time >>> 16);
        c1[2] = (byte) (time >>> 8);
        c1[3] = (byte) time;
        c1[4] = c1[5] = c1[6] = c1[7] = 0;
        OutputStream out = s.getOutputStream();
        out.write(3);
        out.write(c1);
        out.flush();
        DataInputStream in = new DataInputStream(s.getInputStream());
        if (in.readUnsignedByte() != 3) {
            throw new IOException("not an RTMP server");
        }
        byte[] s1 = new byte[HANDSHAKE_SIZE];
        in.readFully(s1);
        in.readFully(new byte[HANDSHAKE_SIZE]);
        out.write(s1);
        out.flush();
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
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
