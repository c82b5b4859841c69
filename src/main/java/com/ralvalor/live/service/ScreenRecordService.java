/*
 * Foreground service that streams the device screen over RTMP with KSYScreenStreamer and exposes
 * record and mute controls to a bound client. onCreate puts the service in the foreground and
 * takes the floating-ball manager. onBind reads the "rtmp" and "resolution" extras and starts a
 * Looper thread that configures and starts the streamer. Clients reach the instance through
 * LocalBinder to call startRecord, stopRecord and setAudioMuted, each of which also updates the
 * floating ball. release, called from onDestroy, stops and frees the streamer and quits the looper
 * under the same monitor the thread uses. The streamer listeners log events and pass start and
 * publish-failure events to the optional RecordListener.
 */
package com.ralvalor.live.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.teltaria.framework.prefs.PrefsManager;
import com.ksyun.media.diversity.screenstreamer.kit.KSYScreenStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.publisher.RtmpPublisher;
import com.ksyun.media.streamer.util.BitmapLoader;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.live.R;
import com.ralvalor.live.floatingball.FloatingBallManager;

import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

/**
 * 录屏服务
 */
public class ScreenRecordService extends Service {

    /**
     * Filled from the bind intent; stays "" when the intent has no "rtmp" extra.
     */
    private String rtmpUrl = "";

    /**
     * May be null after binding if the "rtmp" extra exists without "resolution"; initStreamer then
     * falls back to its default settings.
     */
    private String resolution = "";

    /**
     * Created on the screenRecord thread and set back to null by release. Methods that use it
     * require it to be non-null.
     */
    private KSYScreenStreamer streamer;

    private FloatingBallManager floatingBall;

    private int emLogo = 0;

    /**
     * The streaming thread's looper, kept so release can end that thread.
     */
    private Looper looper;

    /**
     * Read and written only while holding the service monitor, which is what orders the thread
     * start against release.
     */
    private boolean released;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any bind, so the service is already in the foreground when streaming starts.
        showForegroundNotification();
        floatingBall = FloatingBallManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Without an "rtmp" extra no streaming thread starts, but the binder is still returned.
        if (intent.hasExtra("rtmp")) {
            rtmpUrl = intent.getStringExtra("rtmp");
            resolution = intent.getStringExtra("resolution");
            // The streamer is created and started on its own Looper thread; release() ends that
            // thread by quitting the looper, and a release() that comes first leaves it unstarted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    // Shares its lock with the synchronized release. Either the thread sees
                    // released and exits, or release later finds the looper and streamer already
                    // set.
                    synchronized (ScreenRecordService.this) {
                        if (released) {
                            return;
                        }
                        looper = Looper.myLooper();
                        initStreamer();
                        startStreaming();
                    }
                    // Blocks until release calls quitSafely, which keeps the thread alive for the
                    // whole stream.
                    Looper.loop();
                }
            }, "screenRecord").start();
        }
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release(true);
    }

    /**
     * Requires the streamer to exist, meaning the bind thread has started it and release has not
     * run. The bitmap is loaded from assets at 1280×720 and passed to startImageCapture.
     */
    public void startRecord() {
        Toast.makeText(this, R.string.floating_menu_toast_record_on, Toast.LENGTH_SHORT).show();
        Bitmap bmp = BitmapLoader.loadBitmap(this,
                "assets://ic_secret_bg.png", 1280, 720);
        streamer.startImageCapture(bmp, true);
        floatingBall.setRecordState(true);
    }

    public void stopRecord() {
        streamer.stopImageCapture();
        Toast.makeText(this, R.string.floating_menu_toast_record_off, Toast.LENGTH_SHORT).show();
        floatingBall.setRecordState(false);
    }

    /**
     * The toast text follows the requested state, and both the streamer and the floating ball get
     * the same flag.
     */
    public void setAudioMuted(boolean mute) {
        if (mute) {
            Toast.makeText(this, R.string.floating_menu_toast_audio_off,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.floating_menu_toast_audio_on,
                    Toast.LENGTH_SHORT).show();
        }
        streamer.setMuteAudio(mute);
        floatingBall.setAudioState(mute);
    }

    private void showForegroundNotification() {
        Notification.Builder builder;
        // From Android 8 a notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("screen_record", "录屏通知", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "screen_record");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentText("示例主播工具正在录屏中");
        builder.setContentTitle("录屏通知");
        builder.setSmallIcon(R.drawable.icon);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Uses notification id 1; it must run before the service does its work so it is treated as
        // a foreground service.
        startForeground(1, builder.build());
    }

    private void initStreamer() {
        streamer = new KSYScreenStreamer(this);
        streamer.setUrl(rtmpUrl);
        streamer.setTargetFps(30.0f);
        streamer.setIFrameInterval(1.0f);

        // Defaults to 1 when the setting is missing. A stored value of 1 selects encode method 2,
        // and any other value selects 3.
        int way = PrefsManager.getSettings().getInt("live_encode_way", 1);
        if (way == 1) {
            streamer.setEncodeMethod(2);
        } else {
            streamer.setEncodeMethod(3);
        }

        // Matching ignores case. "shd" sets 2,000,000 bps, "sd" sets 700,000 bps, and anything
        // else, including null or "", sets 1,500,000 bps.
        if ("shd".equalsIgnoreCase(resolution)) {
            streamer.setVideoBitrate(2000000);
            streamer.setTargetResolution(3);
            streamer.setVideoEncodeProfile(1);
        } else if ("sd".equalsIgnoreCase(resolution)) {
            streamer.setVideoBitrate(700000);
            streamer.setTargetResolution(1);
            streamer.setVideoEncodeProfile(0);
        } else {
            streamer.setVideoBitrate(1500000);
            streamer.setTargetResolution(2);
            streamer.setVideoEncodeProfile(1);
        }

        streamer.setAudioKBitrate(48);
        streamer.setVideoCodecId(1);
        streamer.setVideoEncodeScene(2);
        streamer.setAudioChannels(2);
        streamer.setIsLandspace(true);
        streamer.setEnableAutoRestart(true, 3000);
        // The stream always starts with audio on; setAudioMuted changes it later.
        streamer.setMuteAudio(false);
        streamer.setOnInfoListener(infoListener);
        streamer.setOnErrorListener(errorListener);
        streamer.setOnLogEventListener(logListener);
    }

    private void applyMetaData() {
        Map<String, String> metaData = new HashMap<String, String>();
        // Joins the fixed tool name with AppConfig.versionName into one metadata value.
        metaData.put("anchorTool", "SampleAnchorTool for Android v " + AppConfig.versionName);
        metaData.put("emlogo", emLogo + "");
        streamer.setMetaData(metaData);
    }

    private void startStreaming() {
        // Metadata is set on the streamer before startStream is called.
        applyMetaData();
        streamer.startStream();
    }

    /**
     * Below API 21 it returns at once and leaves released false. Otherwise it marks the service
     * released, which also stops a streaming thread that has not started yet.
     */
    public synchronized void release(boolean flag) {
        if (!supportsScreenRecord()) {
            return;
        }
        released = true;
        if (streamer != null) {
            // Stops and then releases the streamer, and nulls it so a second release call skips
            // this block.
            streamer.stopStream();
            streamer.release();
            streamer = null;
        }
        if (looper != null) {
            // quitSafely lets messages already due run before Looper.loop returns, which ends the
            // screenRecord thread.
            looper.quitSafely();
        }
    }

    // 判断版本是否支持录屏功能
    public static boolean supportsScreenRecord() {
        // Screen capture through MediaProjection is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            return true;
        } else {
            return false;
        }
    }

    public interface RecordListener {
        void onRecordStart();
        void onRecordStop();
    }

    /**
     * Lets clients in the same process cast the binder and call getService to reach this instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    /**
     * Set by a client and possibly null; every callback checks it before use.
     */
    RecordListener listener;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once all clients have unbound, and that is when the floating ball is
        // hidden.
        if (floatingBall != null) {
            floatingBall.hide();
        }
        return super.onUnbind(intent);
    }

    private KSYScreenStreamer.OnInfoListener infoListener = new KSYScreenStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                case 3001:
                    Logger.log("KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;
                case 3002:
                    // Divides msg1 by 1000 using integer division. For example, 1500000 logs
                    // "1500kbps", and anything below 1000 logs 0.
                    Logger.log("BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Logger.log("BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                // Info code 0 is the only place that reports a start to the RecordListener.
                case 0:
                    if (listener != null) {
                        listener.onRecordStart();
                    }
                    break;
                default:
                    Logger.log("OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    private KSYScreenStreamer.OnErrorListener errorListener = new KSYScreenStreamer.OnErrorListener() {
        @Override
        public void onError(int what, int msg1, int msg2) {
            switch (what) {
                case -2004:
                    Logger.log("KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;
                case RtmpPublisher.ERROR_DNS_PARSE_FAILED:
                    Logger.log("KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                    break;
                case RtmpPublisher.ERROR_CONNECT_FAILED:
                    Logger.log("KSY_STREAMER_ERROR_CONNECT_FAILED");
                    break;
                case RtmpPublisher.ERROR_CONNECT_BREAKED:
                    Logger.log("KSY_STREAMER_ERROR_CONNECT_BREAKED");
                    break;

                case -1004:
                    Logger.log("KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1003:
                    Logger.log("KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -1008:
                    Logger.log("KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1011:
                    Logger.log("KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;

                case -2003:
                    Logger.log("KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;
                case -2005:
                    Logger.log("KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                case -2007:
                    Logger.log("KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED");
                    break;
                case -2008:
                    Logger.log("KSY_STREAMER_SCREEN_RECORD_PERMISSION_DENIED");
                    // This error is the only one that also shows a toast to the user.
                    Toast.makeText(ScreenRecordService.this, "录屏权限没有开启", Toast.LENGTH_LONG).show();
                    break;

                // Only ERROR_PUBLISH_FAILED (-1010) reports a stop to the listener; the other codes
                // are just logged.
                case RtmpPublisher.ERROR_PUBLISH_FAILED:
                    if (listener != null) {
                        listener.onRecordStop();
                    }
                    break;

                default:
                    Logger.log("what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
            }
            if (what != -2007
                && what != -2005
                && what != -2003) {
                switch (what) {
                    case -4003:
                    case -4002:
                    case -4001:
                    case -4000:
                        break;
                    default: {
                        switch (what) {
                            default:
                                break;
                        }
                        break;
                    }
                }
            }

        }
    };

    private StatsLogReport.OnLogEventListener logListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuilder singleLogContent) {
            // Writes each streamer stats log line to the app logger unchanged.
            Logger.log("***onLogEvent : " + singleLogContent.toString());
        }
    };
}
