/*
 * Stand-in for the Zego LiveRoom SDK (not served here): one client of the SDK's media cloud
 * (ZegoCloud, in this process). Init, room login and logout, publishing (to the room, or relayed to
 * a CDN address), playing and the camera settings work on the cloud's rooms and streams; results
 * and room events arrive through the callbacks on the main thread, as the SDK sends them. No video
 * is captured, encoded or shown: the camera, microphone and preview calls do nothing. A client made
 * by ZegoCloud.device is another device's: it logs in as its own user, not setUser's.
 */
package com.zego.zegoliveroom;

import android.app.Application;
import android.util.Log;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {
    private static final String TAG = "ZegoLiveRoom";
    /** Login error: no user was set (setUser). */
    public static final int LOGIN_NO_USER = 1;

    /** What the SDK needs from the app before initSDK. */
    public interface SDKContextEx {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();

        String getSubLogFolder();

        long getLogFileSize();
    }

    private static SDKContextEx sdkContext;
    private static String currentUserID;
    private static String currentUserName;

    boolean initialized;
    String deviceUserID;
    String deviceUserName;
    String roomID;
    String userID;
    String userName;
    private String publishingStreamID;
    private final Set<String> playing = new LinkedHashSet<>();
    private Map<String, Object> publishConfig = new HashMap<>();

    IZegoRoomCallback roomCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback playerCallback;

    public static boolean setSDKContext(SDKContextEx context) {
        sdkContext = context;
        return context != null;
    }

    /** The user every client of this process logs in as, from its next login. */
    public static boolean setUser(String userID, String userName) {
        currentUserID = userID;
        currentUserName = userName;
        return true;
    }

    public static void setTestEnv(boolean testEnv) {
        Log.d(TAG, "test environment " + testEnv);
    }

    /**
     * Does nothing here; in the SDK it turns the SDK's verbose logging on or off.
     */
    public static void setVerbose(boolean verbose) {
    }

    /**
     * Does nothing here; in the SDK it makes publishing use the hardware encoder.
     */
    public static void requireHardwareEncoder(boolean required) {
    }

    public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        // appID is never read and appSign is only checked for null, so a later init result is
        // always 0; the SDK checks the app id and sign and can report an init error instead.
        if (sdkContext == null || appSign == null) {
            return false;
        }
        initialized = true;
        ZegoCloud.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitSDK(0);
                }
            }
        });
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        return true;
    }

    /** Logs in to a room (leaving the one it is in); the callback gets the streams there now. */
    public boolean loginRoom(String roomID, int role, final IZegoLoginCompletionCallback callback) {
        // role is never read here, while the SDK takes it as the login's anchor or audience role.
        if (!initialized || roomID == null) {
            return false;
        }
        if (this.roomID != null) {
            logoutRoom();
        }
        String user = deviceUserID != null ? deviceUserID : currentUserID;
        if (user == null || user.isEmpty()) {
            post(callback, LOGIN_NO_USER, new ZegoStreamInfo[0]);
            return true;
        }
        this.userID = user;
        this.userName = deviceUserID != null ? deviceUserName : currentUserName;
        this.roomID = roomID;
        post(callback, 0, ZegoCloud.join(this));
        return true;
    }

    private static void post(final IZegoLoginCompletionCallback callback, final int code, final ZegoStreamInfo[] list) {
        ZegoCloud.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginCompletion(code, list);
                }
            }
        });
    }

    /** Leaves the room: its own stream stops and nothing is played any more. */
    public boolean logoutRoom() {
        if (roomID != null) {
            ZegoCloud.leave(this);
        }
        publishingStreamID = null;
        playing.clear();
        roomID = null;
        return true;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    // ---- camera and microphone ----

    public boolean enableBeautifying(int feature) {
        return true;
    }

    public boolean setFrontCam(boolean front) {
        return true;
    }

    public boolean enableTorch(boolean on) {
        return true;
    }

    public boolean enableCamera(boolean on) {
        return true;
    }

    public boolean enableMic(boolean on) {
        return true;
    }

    public boolean enablePreviewMirror(boolean mirror) {
        return true;
    }

    public boolean setVideoMirrorMode(int mode, int channel) {
        return true;
    }

    public boolean setPreviewView(View view) {
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        return true;
    }

    public boolean startPreview() {
        return true;
    }

    public boolean stopPreview() {
        return true;
    }

    // ---- publishing ----

    /** Settings of the next publish; "publish_cdn_target" relays the stream to that address. */
    public void setPublishConfig(HashMap<String, Object> config) {
        publishConfig = config == null ? new HashMap<String, Object>() : new HashMap<>(config);
    }

    /**
     * Publishes the stream in the room (flag 0 join live, 2 mix stream, 4 single anchor); the
     * others in the room get it as an added stream.
     */
    public boolean startPublishing(final String streamID, String title, int flag) {
        if (roomID == null || streamID == null || publishingStreamID != null) {
            return false;
        }
        Object cdn = publishConfig.get("publish_cdn_target");
        final boolean published = ZegoCloud.publish(this, streamID, flag, cdn == null ? null : cdn.toString());
        if (published) {
            publishingStreamID = streamID;
        }
        ZegoCloud.post(new Runnable() {
            @Override
            public void run() {
                if (publisherCallback != null) {
                    HashMap<String, Object> info = new HashMap<>();
                    // These address lists are always empty here, where the SDK fills them with the
                    // addresses the published stream can be played from.
                    info.put("rtmpList", new String[0]);
                    info.put("flvList", new String[0]);
                    info.put("hlsList", new String[0]);
                    publisherCallback.onPublishStateUpdate(published ? 0 : 1, streamID, info);
                }
            }
        });
        return true;
    }

    public boolean stopPublishing() {
        if (publishingStreamID != null) {
            ZegoCloud.unpublish(this);
            publishingStreamID = null;
        }
        return true;
    }

    // ---- playing ----

    public boolean startPlayingStream(final String streamID, View view) {
        if (roomID == null || streamID == null) {
            return false;
        }
        final boolean found = ZegoCloud.play(this, streamID);
        if (found) {
            playing.add(streamID);
        }
        ZegoCloud.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null) {
                    playerCallback.onPlayStateUpdate(found ? 0 : ZegoCloud.PLAY_NO_STREAM, streamID);
                }
            }
        });
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        ZegoCloud.stopPlaying(this, streamID);
        playing.remove(streamID);
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        return true;
    }
}
