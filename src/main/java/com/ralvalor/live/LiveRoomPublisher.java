/*
 * Wraps one Zego LiveRoom instance for a host who publishes from the camera and can mix streams.
 * startLiveSession sets the SDK user, starts SDK init, builds the capture config and logs into the
 * room named in the parsed lmInfo. The init result arrives later and is reported over
 * ChatConnection. Publishing opens a camera preview and pushes the stream under the static
 * publishStreamId, either to Zego or to a CDN target. The object registers itself as the SDK's
 * room, publisher, player and mixer callback, and forwards those events to listeners the caller
 * sets.
 */
package com.ralvalor.live;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.teltaria.framework.AppInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamExCallback;
import com.zego.zegoavkit2.mixstream.IZegoSoundLevelInMixStreamCallback;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoSoundLevelInMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.ralvalor.live.activity.OutdoorLiveActivity;
import com.ralvalor.live.lm.bean.LmInfoBean;
import com.ralvalor.live.util.ChatConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on fields inherited from StreamerBase: config supplies mixStreamUrl and frontCamera, and
 * context is cast to OutdoorLiveActivity when publishing stops.
 */
public class LiveRoomPublisher extends StreamerBase
        implements IZegoMixStreamExCallback, IZegoSoundLevelInMixStreamCallback,
        IZegoLivePlayerCallback, IZegoLivePublisherCallback, IZegoRoomCallback {

    /**
     * SDK是否已初始化
     */
    public static boolean sdkInitialized;
    /**
     * Filled by Gson in startLiveSession; its roomid is the room that enterRoomAsPublisher logs
     * into.
     */
    private LmInfoBean lmInfo;
    /**
     * Static, so every instance shares it. startLiveSession sets it to the user id, and both
     * publish methods send this value as the stream id.
     */
    public static String publishStreamId;
    /** The own stream's id (= publishStreamId), by which the outdoor screen finds it among the room's streams. */
    public String streamId;
    /**
     * Numeric copy of the room id last passed to an enterRoom method, parsed with
     * Integer.parseInt. A non-numeric id throws NumberFormatException before loginRoom is called.
     */
    public int roomId;

    // 采集配置
    private ZegoAvConfig avConfig;

    /**
     * Set from the login callback's error code: true only when it is 0.
     */
    boolean loggedIn = false;
    boolean streamReady = false;

    /**
     * Applied only when publishing starts; toggleFacing uses the facing kept in config.frontCamera instead.
     */
    private boolean frontCamera = true;
    /**
     * Passed to enableTorch when a publish method runs; setTorch inverts it on each call.
     */
    private boolean torchOn = false;
    /**
     * Receives the room, publish and play events that the SDK callbacks below forward. It is set
     * only through setEventListener and cleared by releaseRoom.
     */
    public interface LiveEventListener
    {
        void onJoinRequest(int seq, String senderId, String roomId);

        void onStreamListUpdated(int updateType, ZegoStreamInfo[] streamList, String roomId);

        /**
         * @param list 已添加额外信息的流列表
         */
        void onStreamExtraInfoUpdated(ZegoStreamInfo[] list, String roomId);

        /**
         *
         * @param stateCode 推流状态码
         * @param liveChannel 流ID
         */
        void onPublishState(int stateCode, String liveChannel);

        void onPlayState(int stateCode, String liveChannel);
    }

    private LiveEventListener eventListener = null;

    /**
     * asPublisher is true when the login came from enterRoomAsPublisher and false when it came
     * from enterRoomAsPlayer.
     */
    public interface LoginListener
    {
        void onLoginResult(int errorCode, ZegoStreamInfo[] streamList, boolean asPublisher);
    }

    private LoginListener loginListener = null;

    /**
     * resultCode and mixStreamId come straight from onMixStreamExConfigUpdate.
     */
    public interface MixStreamListener
    {
        void onMixResult(int resultCode, String mixStreamId);
    }

    private MixStreamListener mixListener = null;


    /**
     * Created by initStreamMixer, or by mixStreams if it is still null when that runs.
     */
    private ZegoStreamMixer streamMixer = null;
    /**
     * Inputs collected by addMixStreamInfo; mixStreams consumes and empties them.
     */
    private List<ZegoMixStreamInfo> mixStreamInfos = new ArrayList<>();
    private ZegoMixStreamConfig mixConfig = null;

    /**
     * One SDK object per publisher, created with the instance and torn down by releaseRoom.
     */
    private ZegoLiveRoom liveRoom = new ZegoLiveRoom();
    // 应用签名
    public static final byte[] appSignKey = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };


    public ZegoLiveRoom getLiveRoom() {
        return liveRoom;
    }

    public ZegoAvConfig getAvConfig()
    {
        return avConfig;
    }

    /**
     * @param userId 登录id
     * @param userName 登录名称
     * @param id 房间号
     * @param lmInfo 连麦信息
     * @param roomId 上报用的lmid
     */
    public void startLiveSession(final String userId, final String userName, final int id, JSONObject lmInfo, final int roomId) {

        // sdkInitialized is static and outlives the instance, so a recreated screen skips the
        // whole setup once init has succeeded. A null lmInfo also skips it, and then nothing is
        // logged in.
        if (!sdkInitialized && lmInfo != null) {//防止重建界面重新初始化SDK
            publishStreamId = userId;
            streamId = userId;
            Log.v("chenjianguang", "房间号？" + id);
            Gson gson = new Gson();
            // Converts the org.json object to a LmInfoBean by round-tripping its JSON text through
            // Gson.
            this.lmInfo = gson.fromJson(lmInfo.toString(), LmInfoBean.class);

            // 登陆聊天室用户
            ZegoLiveRoom.setUser(userId, userName);
            // 调试环境
            ZegoLiveRoom.setTestEnv(AppInfo.isDebug());

            // 设置日志等级
            ZegoLiveRoom.setVerbose(true);

            // 初始化SDK（应用ID与签名）
            liveRoom.initSDK(0L, appSignKey, new IZegoInitSDKCompletionCallback() {
                // Runs asynchronously. initAvConfig and the room login below are started right
                // after initSDK returns, without waiting for this result.
                @Override
                public void onInitSDK(int errorCode) {

                    Log.v("chenjianguang", "初始化成功？" + errorCode + sdkInitialized);


                    // Reports op 1 on success and op 0 on failure. The method's roomId becomes
                    // lmid and id becomes roomid, and userId must parse as an int here.
                    if (errorCode == 0) {
                        sdkInitialized = true;

                        reportLmOperation(roomId, 1, id, Integer.parseInt(userId), userName);


                    } else {
                        sdkInitialized = false;
                        reportLmOperation(roomId, 0, id, Integer.parseInt(userId), userName);
                    }
                }
            });

            // 采集配置
            initAvConfig();

            // 登陆房间
            enterRoomAsPublisher(this.lmInfo.getRoomid());
        }
    }

    /**
     * The SDK context is set statically in the constructor, ahead of any session or publish call
     * made on this object.
     */
    public LiveRoomPublisher(StreamProfile profile, final Context context, View view, Handler handler)
    {
        super(profile, context, view, handler);

        // 设置SDK上下文
        ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContextEx() {
            @Override
            public String getSoFullPath() {
                return null; // so包路径
            }

            @Override
            public String getLogPath() {
                return null; // log存储路径
            }

            @Override
            public Application getAppContext() {

                // Hands the SDK the application context rather than the activity passed in.
                return (Application)context.getApplicationContext();
            }

            @Override
            public String getSubLogFolder() {
                return null; // log存储子目录
            }

            @Override
            public long getLogFileSize() {

                // 5 * 1024 * 1024 = 5,242,880 bytes.
                return 5 * 1024 * 1024;  // 保存SDK日志文件大小限制，单位字节
            }
        });
    }


    /**
     * 配置AV配置
     */
    public void initAvConfig() {
        // 视频配置档位
        avConfig = new ZegoAvConfig(3);

        // 码率800kbps
        avConfig.setVideoBitrate(800000);
    }

    /**
     * 登陆房间作为主播
     */
    public void enterRoomAsPublisher(final String roomId) {
        this.roomId = Integer.parseInt(roomId);
        // Both enterRoom methods log in with role 1; they differ only in the asPublisher flag
        // passed to the login listener.
        liveRoom.loginRoom(roomId, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                if (errorCode == 0) {
                    loggedIn = true;
                } else {
                    loggedIn = false;
                }
                if (loginListener != null) {
                    loginListener.onLoginResult(errorCode, streamList, true);
                }
            }
        });
    }

    /**
     * 登陆房间作为观众
     */
    public void enterRoomAsPlayer(final String roomId) {
        this.roomId = Integer.parseInt(roomId);
        liveRoom.loginRoom(roomId, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList) {
                if (errorCode == 0) {
                    loggedIn = true;
                } else {
                    loggedIn = false;
                }
                if (loginListener != null) {
                    loginListener.onLoginResult(errorCode, streamList, false);
                }
            }
        });
    }

    public int getRoomId() {
        return roomId;
    }

    /**
     * 上报连麦SDK操作
     */
    public void reportLmOperation(int lmHouseId, int op, int roomId, int from, String name) {

        // Builds the elmsdk report with platform fixed at 4. Any exception from building or
        // sending is swallowed, so reporting never reaches the caller.
        try {
            JsonObject json = new JsonObject();
            json.addProperty("cmdid", "elmsdk");
            json.addProperty("lmid", lmHouseId);
            json.addProperty("op", op);
            json.addProperty("roomid",roomId);//房间号
            json.addProperty("from", from); //主播id
            json.addProperty("name", name); //主播名字
            json.addProperty("platform",4);
            ChatConnection.getInstance().send(json);
        } catch (Exception e) {

        }
    }

    /***** 推流接口 ****/

    /**
     * 开播 （直接向Zego推流）
     *
     * @param livePreview 预览View
     */
    public void startPublishing(TextureView livePreview, String streamId) {
        // 美颜
        liveRoom.enableBeautifying(BeautyModeMapper.mapCode(4));

        // 不使用硬件编码
        ZegoLiveRoom.requireHardwareEncoder(false);

        // 设置前后摄像头
        liveRoom.setFrontCam(frontCamera);

        // 开关闪光灯
        liveRoom.enableTorch(torchOn);

        // 预览View
        liveRoom.setPreviewView(livePreview);
        // 设置View的ScaleMode
        liveRoom.setPreviewViewMode(1);

        // 打开摄像头
        liveRoom.enableCamera(true);//防止主播摄像头关闭
        // 开启视频预览
        liveRoom.startPreview();

        // 开始直播
        liveRoom.startPublishing(publishStreamId, "", 2);
        // Camera, torch and preview view are configured before startPreview, and publishing starts
        // only after the preview is running.
        Log.v("chenjianguang", "mPublishStreamID流id" + publishStreamId);
    }


    /**
     * 开播 （直接向CDN推流）
     *
     * @param livePreview 预览View
     */
    public void startPublishingToCdn(TextureView livePreview, final String cdnAddress) {
        // 美颜
        liveRoom.enableBeautifying(BeautyModeMapper.mapCode(4));

        // 不使用硬件编码
        ZegoLiveRoom.requireHardwareEncoder(false);

        // 设置前后摄像头
        liveRoom.setFrontCam(frontCamera);

        // 开关闪光灯
        liveRoom.enableTorch(torchOn);

        // 预览View
        liveRoom.setPreviewView(livePreview);
        // 设置View的ScaleMode
        liveRoom.setPreviewViewMode(1);

        // 打开摄像头
        liveRoom.enableCamera(true);

        // 开启视频预览
        liveRoom.startPreview();

        // 配置直播地址

        HashMap<String, Object> cdnConfig = new HashMap<String, Object>();
        // CDN直播地址
        cdnConfig.put("publish_cdn_target", cdnAddress);

        // The CDN target must be set before startPublishing so that this publish uses it.
        liveRoom.setPublishConfig(cdnConfig);

        // 开始直播
        liveRoom.startPublishing(publishStreamId, "", 4);
        // Same camera and preview sequence as startPublishing, but it publishes with flag 4
        // instead of 2 after the CDN config.
        Log.v("chenjianguang", "mPublishStreamID流id" + publishStreamId);

    }


    /**
     * Registers this object for room, publisher and player events. Until this is called, no such
     * SDK events reach the listener.
     */
    public void setEventListener(LiveEventListener listener) {
        liveRoom.setZegoRoomCallback(this);
        liveRoom.setZegoLivePublisherCallback(this);
        liveRoom.setZegoLivePlayerCallback(this);

        eventListener = listener;
    }

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }


    /**
     * Only a mixer created here gets the mix-result and sound-level callbacks wired up.
     */
    public void initStreamMixer(MixStreamListener listener) {

        // 初始化混流模块
        streamMixer = new ZegoStreamMixer();
        streamMixer.setMixStreamExCallback(this);
        streamMixer.setSoundLevelInMixStreamCallback(this);

        mixListener = listener;
    }


    // 用已添加的输入流发起混流请求，streamList为混流请求的标识
    public void mixStreams(String streamList) {
        if (streamMixer == null) {
            streamMixer = new ZegoStreamMixer();
        }

        // Snapshots the queued inputs into the array the mix config needs. With no inputs queued,
        // the request carries an empty array.
        int mixCount = mixStreamInfos.size();

        ZegoMixStreamInfo[] inputs = new ZegoMixStreamInfo[mixCount];

        for (int i = 0; i < mixCount; i++)
        {
            inputs[i] = mixStreamInfos.get(i);
            Log.v("chenjianguang", "混流列表mMixStreamInfos.get(i)" + mixStreamInfos.get(i).streamID);
        }

        mixConfig = new ZegoMixStreamConfig();
        mixConfig.channels = 1; //	Int	输出音频声道数目，1-单声道，2-立体声
        mixConfig.outputBitrate = 800000; //	Int	输出视频比特率
        mixConfig.outputFps = 15; //Int	输出视频帧率
        mixConfig.outputAudioBitrate = 48000; //Int	输出音频比特率

        // Output size follows the capture resolution once initAvConfig has run; otherwise it falls
        // back to 720 wide by 1280 high.
        if (avConfig != null)
        {
            mixConfig.outputHeight = avConfig.getVideoCaptureResolutionHeight(); //Int	输出画面高
            mixConfig.outputWidth = avConfig.getVideoCaptureResolutionWidth(); //Int	输出画面宽
        }
        else
        {
            mixConfig.outputHeight = 1280; //Int	输出画面高
            mixConfig.outputWidth = 720; //Int	输出画面宽
        }

        mixConfig.inputStreamList = inputs;

        // 混流输出流目标（地址）
        ZegoMixStreamOutput output = new ZegoMixStreamOutput();
        // The mixed output is pushed to a URL target taken from config.mixStreamUrl.
        output.isUrl = true;
        output.target = config.mixStreamUrl;
        Log.v("chenjianguang", "混流地址" + config.mixStreamUrl);

        mixConfig.outputList = new ZegoMixStreamOutput[] {output};


        //可选参数 输出(背景)图片
        mixConfig.outputBackgroundImage = "preset-id://zegobg.png"; // Zego LiveRoom SDK中已提前预置的图片（id : zegobg.png）

        mixConfig.withSoundLevel = false; // 不启用统计各混流的媒体数据音量

        // 背景颜色
        mixConfig.outputBackgroundColor = 0x87CEFA00;

        // 混流请求
        if (streamMixer != null)
        {
            // streamList is the request id, which comes back as streamId in
            // onMixStreamExConfigUpdate.
            streamMixer.mixStreamEx(mixConfig,streamList); //混流请求的唯一标识

        }

        // Inputs are cleared after every request, so the caller must re-add all inputs before each
        // mixStreams call.
        mixStreamInfos.clear();
    }


    // 清空输入流后重新发起混流请求
    public void restartMixStreams(String streamId) {
        // Because the inputs are cleared first and nothing is added between these lines, the
        // resulting request has zero input streams.
        mixStreamInfos.clear();
        mixStreams(streamId);
    }


    /***** 继承自StreamerBase *****/

    // 关闭预览并停止推流
    @Override
    public boolean stopPublishing() {
        ((OutdoorLiveActivity)context).sendAuthorState(2);
        // 停止视频预览
        liveRoom.stopPreview();

        // 取消预览View
        liveRoom.setPreviewView(null);

        // 停止直播
        liveRoom.stopPublishing();

        // The preview and publishing are stopped before the base result is returned. The cast
        // above requires the context to be an OutdoorLiveActivity, or a ClassCastException is
        // thrown.
        return super.stopPublishing();
    }


    /**
     * Callbacks are detached and the listener dropped first, so events raised during logout and
     * uninit reach nothing.
     */
    public void releaseRoom() {
        // 清空相关实例
        liveRoom.setZegoLivePlayerCallback(null);
        liveRoom.setZegoRoomCallback(null);
        liveRoom.setZegoLivePublisherCallback(null);
        eventListener = null;

        liveRoom.logoutRoom();

        liveRoom.unInitSDK();
    }

    /**
     * Queues an input for the next mixStreams call; duplicates are kept as separate entries.
     */
    public void addMixStreamInfo(ZegoMixStreamInfo info) {
        mixStreamInfos.add(info);
    }


    // 麦克风开关
    @Override
    public void setMuted(boolean muted) {
        // The microphone state is the inverse of muted.
        liveRoom.enableMic(!muted);

    }
    /**
     * Preview mirroring follows the flag, while the encoded mirror mode is always set to (1, 0).
     */
    @Override
    public void setFrontMirror(boolean frontMirror) {
        // 设置前置摄像头的预览View是否启用镜像模式
        liveRoom.enablePreviewMirror(frontMirror);

        // 设置镜像模式
        liveRoom.setVideoMirrorMode(1, 0);
    }
    @Override
    public void toggleFacing() {
        // The facing (config.frontCamera) is read after the base call, so any change the base
        // call makes to it is what the SDK receives.
        super.toggleFacing();

        liveRoom.setFrontCam(config.frontCamera);
    }


    // 闪光灯开关（需要先打开摄像头）
    @Override
    public void setTorch(boolean torch) {
        // The base class and the SDK both receive the requested torch state.
        super.setTorch(torch);
        torchOn = !torchOn;

        liveRoom.enableTorch(torch);
    }



    /***** IZegoLivePlayerCallback *****/

    /**
     * @param streamid 播放状态改变的流ID
     * @param errorCode 播放状态 0为播放中
     */
    @Override
    public void onPlayStateUpdate(int errorCode, String streamid) {

        // Forwards play-state changes; per the parameter doc, 0 means the stream is playing.
        if (eventListener != null) {
            eventListener.onPlayState(errorCode, streamid);
        }
    }

    /**
     * The quality, invite, end-join, video-size and sound-level callbacks are required by the
     * implemented interfaces and do nothing here.
     */
    @Override
    public void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality quality) {

    }

    @Override
    public void onInviteJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId) {

    }

    @Override
    public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {

    }

    @Override
    public void onVideoSizeChangedTo(String streamId, int width, int height) {

    }

    @Override
    public void onSoundLevelInMixStream(ArrayList<ZegoSoundLevelInMixStreamInfo> list) {

    }

    @Override
    public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomId) {

        if (eventListener != null) {
            eventListener.onStreamExtraInfoUpdated(streamList, roomId);
        }
    }

    /***** 继承自IZegoLivePublisherCallback *****/

    @Override
    public void onPublishStateUpdate(int errorCode, String streamId, HashMap<String, Object> perfInfo) {

        // Forwards every publish-state change, including failures, with the SDK's error code.
        Log.v("chenjianguang", "主播自己的流？流名=" + streamId);
        if (eventListener != null) {
            eventListener.onPublishState(errorCode, streamId);
        }
    }

    @Override
    public void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality quality) {

    }

    @Override
    public void onCaptureVideoSizeChangedTo(int width, int height) {

    }

    @Override
    public void onCaptureVideoFirstFrame() {

    }

    @Override
    public void onCaptureAudioFirstFrame() {

    }

    /**
     * 对方请求连麦通信
     * @param seq 请求序列号
     * @param fromUserId 请求者id及其昵称
     * @param fromUserName
     * @param roomId 房间号
     */
    @Override
    public void onJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId) {


        Log.v("chenjianguang", "流加入" + fromUserName);
        // The join request's sequence number is passed on unchanged, so the listener can match it
        // to the request.
        if (eventListener != null) {
            // fromUserName is only logged.
            eventListener.onJoinRequest(seq, fromUserId, roomId);
        }

    }

    /***** 继承自IZegoRoomCallback *****/



    @Override
    public void onKickOut(int reason, String roomId, String message){}

    /**
     * Kick-out, disconnect, reconnect, temporary-break and custom-command room events are ignored.
     */
    @Override
    public void onDisconnect(int errorCode, String roomId){}

    @Override
    public void onReconnect(int errorCode, String roomId){}

    @Override
    public void onTempBroken(int errorCode, String roomId){}

    @Override
    public void onRecvCustomCommand(String userId, String userName, String content, String roomId){}

    /**
     * @param type 更新类型
     * @param streamlist 流列表
     * @param roomId 流所在房间ID
     */
    @Override
    public void onStreamUpdated(int type, ZegoStreamInfo[] streamlist, String roomId) {

        Log.v("chenjianguang", "流更新" + type);

        // Passes the SDK's update type and the changed streams unchanged to the listener.
        if (eventListener != null) {
            eventListener.onStreamListUpdated(type, streamlist, roomId);
        }
    }

    /***** 继承自IZegoMixStreamExCallback *****/

    @Override
    public void onMixStreamExConfigUpdate(int errorCode, String streamId, ZegoMixStreamResultEx exInfo) {
        // Reports the mix result only when a listener was given to initStreamMixer.
        if (mixListener != null) {
            mixListener.onMixResult(errorCode, streamId);
        }
    }
}
