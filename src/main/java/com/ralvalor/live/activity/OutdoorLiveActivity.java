/*
 * Runs an outdoor live broadcast that starts on a local camera streamer and can move into a
 * multi-user link (LM) room session. Intent extras build a StreamProfile, and startLive creates
 * the KsyLiveStreamer. LM commands from ChatConnection update lmEnabled, the LM popup fragment and
 * the streamToLmId map. An elminit command hands control to LiveRoomPublisher. On a login that
 * joins LM, the local streamer is released, inLiveRoom becomes true, and roomState records whether
 * publishing goes into the room (1) or to CDN (2). Remote streams are kept in lmStreams with a
 * screen rectangle and a mix rectangle each, drawn as a column of small views and sent to the
 * stream mixer. Exits, errors and teardown shrink or clear both maps.
 */
package com.ralvalor.live.activity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.component.ComponentRegistry;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.net.GsonUtil;
import com.google.gson.JsonObject;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.ralvalor.basic.bean.PublishInfoBean;
import com.ralvalor.basic.room.RoomView;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.live.KsyLiveStreamer;
import com.ralvalor.live.LiveRoomPublisher;
import com.ralvalor.live.R;
import com.ralvalor.live.StreamProfile;
import com.ralvalor.live.StreamerBase;
import com.ralvalor.live.adapter.FuncAdapter;
import com.ralvalor.live.anchortask.AnchorTaskPresenter;
import com.ralvalor.live.lm.bean.LmLiveState;
import com.ralvalor.live.lm.bean.LmUserBean;
import com.ralvalor.live.lm.ui.CustomDialog;
import com.ralvalor.live.lm.ui.LmInfoFragment;
import com.ralvalor.live.lm.ui.ViewLive;
import com.ralvalor.live.params.FilterParams;
import com.ralvalor.live.util.ChatConnection;
import com.ralvalor.live.util.JsonUtils;
import com.ralvalor.live.widgets.BlockManagePopupWindow;
import com.ralvalor.live.widgets.CameraHintView;
import com.ralvalor.live.widgets.FilterBeautyDialogFragment;
import com.ralvalor.live.widgets.FuncPopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 户外直播的activity
 */
public class OutdoorLiveActivity extends BaseLiveActivity implements LiveRoomPublisher.LoginListener,
        LiveRoomPublisher.MixStreamListener, LiveRoomPublisher.LiveEventListener {

    /**
     * Attached to the streamer in initStreamer.
     */
    @BindView(R.id.ksy_hint_view)
    CameraHintView ksyHintView;
    /**
     * Surface the KsyLiveStreamer draws its camera preview into.
     */
    @BindView(R.id.gl_preview)
    GLSurfaceView glPreview;
    /**
     * Container that addMixStreams adds one ViewLive to for each remote stream.
     */
    @BindView(R.id.all_view)
    FrameLayout allView;
    /**
     * Its texture view is what roomManager publishes from, both into the room and to CDN.
     */
    @BindView(R.id.vl_big)
    ViewLive mPreview;
    /**
     * The top and bottom bar heights are subtracted from the screen height when remote views are
     * placed.
     */
    @BindView(R.id.cL_top_bar)
    View topBar;
    @BindView(R.id.cL_bottom_bar)
    View bottomBar;
    @BindView(R.id.zq_anchor_task_button)
    TextView tvTaskPendant;

    @BindView(R.id.vl_one)
    ViewLive oneViewLive;

    /**
     * Null until startLive runs, and set back to null after a login that joins LM releases it.
     */
    KsyLiveStreamer publisher;
    /**
     * Created once in onCreate. Its login and event listeners are attached later, on elminit and
     * on login.
     */
    LiveRoomPublisher roomManager;
    StreamProfile streamConfig;
    protected OutdoorViewStubWrapper viewWrapper;

    /**
     * Torch state. FLASH flips it, and any camera switch resets it to false.
     */
    boolean flashOn = false;
    boolean audioMuted = false;
    // 0: own streamer, 1: publishing in the LM room, 2: publishing to CDN
    private int roomState;

    AnchorTaskPresenter anchorTask;
    boolean anchorTaskFetched = false;
    /**
     * Set from the isOpen field of the anchor task fetch, and passed to the function popup.
     */
    boolean anchorTaskOpen;
    private LmInfoFragment lmInfoFragment;
    /**
     * The receive value last sent by sendLmSetting. The elmsetting reply reads it to decide
     * between enabling (1) and disabling.
     */
    private int lmSettingMode;
    private ImageView lmTipView;

    /**
     * Whether this anchor accepts LM requests. It drives the LM button image in updateLmButton.
     */
    private boolean lmEnabled;
    private Bundle extras;
    /**
     * Share code from the last elmgetsetting reply, shown by lmInfoFragment.
     */
    private int shareCode;
    private boolean isLmRoom;
    View lmButton;
    View lmRequestButton;
    View beautySwitchButton;
    /**
     * Set when state 2 is reported, so that exactly one later non-2 state is sent, after a delay.
     */
    private boolean pendingLmReset;
    /**
     * True once a login that joins LM succeeds. Camera, mirror, torch and mute actions then go to
     * roomManager instead of publisher, and onResume and onPause skip publisher.
     */
    private boolean inLiveRoom;
    private PopupWindow lmPopup;
    private int pendingIndex = -1;
    private String lmRequestTag = "";
    View lmLayout;

    /**
     * Keyed by stream id. The anchor's own stream sits under roomManager.streamId and carries only
     * a full-frame mix rectangle. Each remote entry holds its screen and mix rectangles plus its
     * ViewLive.
     */
    private Map<String, LmLiveState> lmStreams = new HashMap<>();
    /**
     * Maps a remote stream id to the lmid given in elminit. A stream with an entry gets a close
     * button, and elmexit and elmerr use it for reverse lookups.
     */
    private Map<String, String> streamToLmId = new HashMap<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_outdoor_live;
    }

    @Override
    protected void readIntentArgs() {
        extras = getIntent().getExtras();
        String profileName = getIntent().getStringExtra("resolution");
        String isLmText = getIntent().getStringExtra("isLM");
        // isLM must be present and numeric, because Integer.parseInt throws on null or on
        // non-digit text. Only 1 marks an LM room.
        isLmRoom = Integer.parseInt(isLmText) == 1;
        StreamProfile.Builder configBuilder = new StreamProfile.Builder(profileName);
        // Extras map as read. "isFront" sets the front camera, "isMirror" the front-camera mirror
        // flag and "isPortrait" landscape.
        configBuilder.setFrontCamera(getIntent().getBooleanExtra("isFront", true));
        configBuilder.setFrontMirror(getIntent().getBooleanExtra("isMirror", false));
        landscape = getIntent().getBooleanExtra("isPortrait", true);
        configBuilder.setLandscape(landscape);
        // The rtmp extra becomes pushUrl, which both publishing paths in roomManager use.
        configBuilder.setPushUrl(getIntent().getStringExtra("rtmp"));
        roomInfo = getIntent().getParcelableExtra("liveRoomInfo");
        streamConfig = configBuilder.build();
        Log.v("zhangsan", "推流地址" + (streamConfig.pushUrl != null));
        AnalyticsUtil.landscape = landscape;
        // Registering lets onUpdateParams receive FilterParams events. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onLoginSuccess() {
        // The server answers with an elmgetsetting command, which listenLmCommands handles.
        requestLmSetting();
    }

    @Override
    protected void startLive() {
        Log.v("lisi", "直播1");
        // initStreamer must run first, because it creates publisher. roomState 0 marks that the
        // local streamer is live.
        initStreamer();
        roomState = 0;
        publisher.startLive();
        // The streamer exists only from here on: on wifi during onCreate, otherwise when the
        // data-usage dialog is confirmed, after onResume, so the preview is started here too.
        publisher.setFrontMirror(streamConfig.frontMirror);
        publisher.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper's handlers read streamConfig, so it must be built before this point.
        viewWrapper = new OutdoorViewStubWrapper(inflateOutDoorStub());
        // Anchor tasks are loaded only when the profile is landscape.
        if (streamConfig.landscape) {
            loadAnchorTask();
        }
        lmButton = findViewById(R.id.iv_lm);
        lmLayout = findView(R.id.iv_lm_layout);
        lmRequestButton = findView(R.id.lm_req);
        // The LM entry area is shown only for LM rooms.
        if (isLmRoom) {
            lmLayout.setVisibility(View.VISIBLE);
        } else {
            lmLayout.setVisibility(View.GONE);
        }
        // lmInfoFragment is set here, before LM commands are subscribed to, because most LM
        // command branches call it without a null check.
        initLmFragment();
        beautySwitchButton = findViewById(R.id.iv_beauty_switch);
        lmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lmPopup is created in initLmFragment, which runs before this listener can fire.
                if (lmPopup != null) {
                    lmPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        lmTipView = findViewById(R.id.iv_lm_tip);
        listenLmCommands();
        if (roomManager == null) {
            roomManager = new LiveRoomPublisher(streamConfig, this, null, null);
        }
    }

    /**
     * Fetches the task state off the main thread and handles the result on the main thread.
     */
    private void loadAnchorTask() {
        anchorTask = new AnchorTaskPresenter(roomInfo.getRoomID());

        anchorTask.fetchTasks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((JSONObject) o);
                    }

                    public void onResult(JSONObject result) {
                        super.onNext(result);
                        // Tasks are active only when isOpen is 1. Only then are the pendant count,
                        // the task list and AnchorTask2 command handling set up, so while tasks
                        // are closed those commands are ignored.
                        anchorTaskOpen = result.optInt("isOpen", 0) == 1;
                        if (anchorTaskOpen) {
                            anchorTask.setTaskCountView(tvTaskPendant);
                            anchorTask.loadTasks(result);
                            listenAnchorTaskCommands();
                        }
                    }
                });
    }

    /**
     * Converts each Gson message to an org.json JSONObject through its string form, then
     * dispatches it by cmdid, ignoring case. onError does nothing, and under RxJava rules an error
     * ends the subscription, so no later task commands are handled.
     */
    public void listenAnchorTaskCommands() {
        ChatConnection.getInstance()
                .messagesOf("AnchorTask2.start", "AnchorTask2.publish", "AnchorTask2.invite")
                .map(new Function<JsonObject, JSONObject>() {
                    @Override
                    public JSONObject apply(JsonObject msgObj) throws Exception {
                        return new JSONObject(msgObj.toString());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleCmd((JSONObject) o);
                    }

                    public void handleCmd(JSONObject result) {
                        String cmd = result.optString("cmdid");
                        if (cmd.equalsIgnoreCase("AnchorTask2.start")) {
                            anchorTask.showStartPerformDialog(result, getSupportFragmentManager());
                        } else if (cmd.equalsIgnoreCase("AnchorTask2.publish")) {
                            anchorTask.postPublishedTasks(result);
                        } else if (cmd.equalsIgnoreCase("AnchorTask2.invite")) {
                            anchorTask.postInviteList(result);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Builds the local streamer from streamConfig and applies the stored ruddy (default 50) and
     * exposure (default 0) values. These are the same keys that onUpdateParams saves.
     */
    public void initStreamer() {
        Log.v("zhangsan", "开始直播1");
        publisher = new KsyLiveStreamer(streamConfig, this, glPreview, null);
        publisher.attachCameraHint(ksyHintView);
        publisher.setLogoPosition(roomInfo.getFlashVars().getLogoPos());
        publisher.setRuddy(settingStore.getInt("key_white_progress", 50));
        publisher.setExposureCompensation(settingStore.getInt("key_exposure_progress", 0));
        // Messages on newlivelines without a data object are filtered out. The data object of each
        // remaining message is parsed into a PublishInfoBean, whose rtmp url and video id become
        // the streamer's stream key.
        ChatConnection.getInstance().messagesOf("newlivelines")
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject jsonObject) {
                        return JsonUtils.getJsonObject(jsonObject, "data") != null;
                    }
                })
                .map(new Function<JsonObject, PublishInfoBean>() {
                    @Override
                    public PublishInfoBean apply(JsonObject data) throws Exception {
                        return GsonUtil.parseObject(new JSONObject(data.toString()).optJSONObject("data"), PublishInfoBean.class);
                    }
                })
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleBean((PublishInfoBean) o);
                    }

                    public void handleBean(PublishInfoBean entity) {
                        super.onNext(entity);
                        publisher.setStreamKey(entity.getRtmpUrl(), entity.getVideoId());
                    }
                });
        // The filter type comes from the static StreamerBase.filterType rather than from
        // settingStore.
        publisher.setFilterType(StreamerBase.filterType);
        publisher.setListener(new KsyLiveStreamer.StreamListener() {
            @Override
            public void onStreamStarted() {
                // The live timer starts only when the streamer reports that the stream has
                // started.
                mLiveTimeView.start();
            }

            // Reports each streamer status change over the chat connection, together with the room
            // id, game id, video id and the new status.
            @Override
            public void onStatus(int newStatus, String videoId) {
                JsonObject message = new JsonObject();
                message.addProperty("cmdid", "PublisherPushState");
                message.addProperty("roomId", roomInfo.getRoomID());
                message.addProperty("gameId", roomInfo.getGameId());
                message.addProperty("cmdid", "authorReq");
                message.addProperty("toGid", 0);
                message.addProperty("videoId", videoId);
                message.addProperty("state", newStatus);

                ChatConnection.getInstance().send(message);
            }

            @Override
            public void onStreamFailed() {

            }
        });
    }

    /**
     * Any exception while building or sending is swallowed, so a failure shows up only as a
     * missing elmgetsetting reply.
     */
    public void requestLmSetting() {
        try {
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmdid", "elmgetsetting");
            cmd.addProperty("uid", roomInfo.getUid());
            ChatConnection.getInstance().send(cmd);
        } catch (Exception e) {
        }
    }

    /**
     * Reports state 2 at once and sets pendingLmReset. Any other state is sent only if a 2 came
     * first, and then 5000 ms later. Example: sendAuthorState(2) sends now; a following
     * sendAuthorState(1) sends 1 after five seconds; a further sendAuthorState(1) sends nothing.
     */
    public void sendAuthorState(final int state) {
        if (state == 2) {
            pendingLmReset = true;
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmdid", "authorReq");
            cmd.addProperty("toGid", 0);
            JsonObject content = new JsonObject();
            content.addProperty("roomId", roomInfo.getRoomID());
            content.addProperty("gameId", roomInfo.getGameId());
            content.addProperty("cmdid", "PublisherPushState");
            content.addProperty("state", state);
            cmd.add("data", content);
            ChatConnection.getInstance().send(cmd);
        } else if (pendingLmReset) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JsonObject cmd = new JsonObject();
                    cmd.addProperty("cmdid", "authorReq");
                    cmd.addProperty("toGid", 0);
                    JsonObject content = new JsonObject();
                    content.addProperty("roomId", roomInfo.getRoomID());
                    content.addProperty("gameId", roomInfo.getGameId());
                    content.addProperty("cmdid", "PublisherPushState");
                    content.addProperty("state", state);
                    cmd.add("data", content);
                    ChatConnection.getInstance().send(cmd);
                }
            }, 5000);
            // The flag is cleared right away, before the delayed send runs, so a second call
            // within the five seconds sends nothing.
            pendingLmReset = false;
        }
    }

    public void sendLmSetting(final int receive) {
        // Stored before sending, because the elmsetting reply carries no mode of its own and is
        // interpreted against this value.
        lmSettingMode = receive;
        try {
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmdid", "elmsetting");
            cmd.addProperty("receive", receive);
            cmd.addProperty("roomid", roomInfo.getRoomID());
            cmd.addProperty("from", roomInfo.getUid());
            cmd.addProperty("name", roomInfo.getNickname());
            cmd.addProperty("platform", 4);
            ChatConnection.getInstance().send(cmd);
        } catch (Exception e) {

        }
        if (receive == 0) {
            if (inLiveRoom) {

            }
        }
    }

    /**
     * The toast appears only if building and sending did not throw. Server rejections come back
     * later as an elmreq reply with a non-zero code.
     */
    public void sendLmRequest(int shareCode) {
        try {
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmdid", "elmreq");
            cmd.addProperty("sharecode", shareCode);
            cmd.addProperty("roomid", roomInfo.getRoomID());
            cmd.addProperty("from", roomInfo.getUid());
            cmd.addProperty("name", roomInfo.getNickname());
            cmd.addProperty("platform", 4);
            ChatConnection.getInstance().send(cmd);
            showShortToast("已成功发送连麦申请，30s内有效");
        } catch (Exception e) {
        }
    }

    /**
     * accept is sent as op, and agreeto names the requesting user.
     */
    public void sendLmResponse(LmUserBean lmUser, int accept) {
        try {
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmdid", "elmresp");
            cmd.addProperty("lmid", lmUser.getLmid());
            cmd.addProperty("op", accept);
            cmd.addProperty("agreeto", lmUser.getUid());
            cmd.addProperty("roomid", roomInfo.getRoomID());
            cmd.addProperty("from", roomInfo.getUid());
            cmd.addProperty("name", roomInfo.getNickname());
            cmd.addProperty("platform", 4);
            ChatConnection.getInstance().send(cmd);
        } catch (Exception e) {
        }
    }

    /**
     * Callers pass 0 when tearing down the whole session (onLiveStopped, disabling LM in a room)
     * and a guest's lmid when that guest's close button is tapped.
     */
    public void sendLmExit(int lmid) {
        try {
            JsonObject cmd = new JsonObject();
            cmd.addProperty("cmdid", "elmexit");
            cmd.addProperty("lmid", lmid);
            ChatConnection.getInstance().send(cmd);
        } catch (Exception e) {
        }
    }

    /**
     * count is the number of pending LM applications. When LM is enabled and count is non-zero,
     * the tip image is looked up by the name tip_lm_<count>; for 3 that is tip_lm_3. If no
     * drawable has that name, resId is 0 and the tip stays visible with its previous background.
     */
    private void updateLmButton(int count) {
        if (lmEnabled) {
            lmButton.setBackgroundResource(R.drawable.ic_lm_on_normal);
            if (count == 0) {
                lmTipView.setVisibility(View.GONE);
            } else {
                lmTipView.setVisibility(View.VISIBLE);
                Resources resources = getResources();
                int resId = resources.getIdentifier("tip_lm_" + count, "drawable", "com.example.anchortooldemo");
                if (resId != 0)
                    lmTipView.setBackgroundResource(resId);
            }
        } else {
            // While LM is disabled the tip is hidden, whatever count is.
            lmButton.setBackgroundResource(R.drawable.ic_lm_selector);
            lmTipView.setVisibility(View.GONE);
        }
    }


    /**
     * A single subscription covers every LM command. Each message is converted to JSONObject and
     * dispatched on the main thread by cmdid, ignoring case. As with the task commands, onError
     * ends the subscription silently.
     */
    public void listenLmCommands() {
        ChatConnection.getInstance().messagesOf("elmsetting", "elmresp", "elmreq", "elminit",
                "elmsucc", "elmexit", "elmerr", "elmgetsetting", "elmreqlist", "elmlist")
                .map(new Function<JsonObject, JSONObject>() {
                    @Override
                    public JSONObject apply(JsonObject msgObj) throws Exception {
                        return new JSONObject(msgObj.toString());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleCmd((JSONObject) o);
                    }

                    public void handleCmd(JSONObject result) {
                        String cmd = result.optString("cmdid");
                        if (cmd.equalsIgnoreCase("elmsetting")) {
                            int code = result.optInt("code");
                            int sharecode = result.optJSONObject("data").optInt("sharecode");
                            // With a non-zero code the server message is shown and the share code
                            // hidden, and lmEnabled keeps its old value.
                            if (code != 0) {
                                String message = result.optString("message");
                                showShortToast(message);
                                lmInfoFragment.hideShareCode();
                            } else {
                                // lmSettingMode 1 means the request enabled LM. Any other value
                                // disables it, and inside a room session it also exits every link
                                // and drops all guest streams.
                                if (lmSettingMode == 1) {
                                    lmEnabled = true;
                                    updateLmButton(0);
                                } else {
                                    lmEnabled = false;
                                    updateLmButton(0);
                                    if (inLiveRoom) {
                                        sendLmExit(0);
                                        resetLmStreams();
                                    }
                                }
                                lmInfoFragment.updateLmState(lmEnabled, Integer.toString(sharecode));
                            }
                        } else if (cmd.equalsIgnoreCase("elmgetsetting")) {
                            int receive = result.optJSONObject("data").optInt("receive");
                            shareCode = result.optJSONObject("data").optInt("sharecode");
                            // receive 0 disables LM and any other value enables it. The
                            // pending-application tip is reset either way.
                            if (receive == 0) {
                                lmEnabled = false;
                                updateLmButton(0);
                            } else {
                                lmEnabled = true;
                                updateLmButton(0);
                            }
                            if (lmInfoFragment != null) {
                                lmInfoFragment.updateLmState(lmEnabled, Integer.toString(shareCode));
                            }
                        } else if (cmd.equalsIgnoreCase("elmreqlist")) {
                            JSONArray applyArray = result.optJSONArray("data");
                            // The array length drives the tip count on the LM button.
                            updateLmButton(applyArray.length());
                            lmInfoFragment.setApplyList(applyArray);
                        } else if (cmd.equalsIgnoreCase("elmreq")) {
                            int resultCode = result.optInt("code");
                            if (resultCode != 0) {
                                showShortToast(result.optString("message"));
                            }
                        } else if (cmd.equalsIgnoreCase("elmlist")) {
                            JSONArray onlineArray = result.optJSONArray("data");
                            lmInfoFragment.setOnlineList(onlineArray);
                        } else if (cmd.equalsIgnoreCase("elmresp")) {
                            int resultCode = result.optInt("code");
                            if (resultCode != 0) {
                                showShortToast(result.optString("message"));
                            }
                        } else if (cmd.equalsIgnoreCase("elmerr")) {
                            String lmId = result.optJSONObject("data").optString("lmid");
                            String streamId = "";
                            // Reverse lookup of the stream id by lmid. If several entries match,
                            // the last in iteration order wins. With no match, streamId stays ""
                            // and nothing is removed.
                            for (String key : streamToLmId.keySet()) {
                                if (streamToLmId.get(key).equals(lmId)) {
                                    streamId = key;
                                }
                            }
                            if (streamToLmId.get(streamId) != null) {
                                streamToLmId.remove(streamId);
                            }
                            String message = result.optString("message");
                            showShortToast(message);
                        } else if (cmd.equalsIgnoreCase("elminit")) {
                            // The stream-to-lmid mapping is stored before any stream list update,
                            // so addMixStreams can give this guest a close button.
                            final String lmId = result.optString("lmid");
                            String otherStreamId = result.optJSONObject("zg").optString("otherstreamid");
                            int rid = result.optJSONObject("zg").optInt("roomid");
                            streamToLmId.put(otherStreamId, lmId);
                            Log.v("zhangsan", "房间是否初始化成功" + LiveRoomPublisher.sdkInitialized);
                            if (LiveRoomPublisher.sdkInitialized) {
                                // Only while publishing to CDN: the CDN publish is stopped first.
                                // If the LM room is the anchor's own room, publishing switches
                                // into the room (roomState 1); otherwise the anchor logs out and
                                // enters the other room as publisher, and onLoginResult continues
                                // from there.
                                if (roomState == 2) {
                                    roomManager.stopPublishing();
                                    if (roomInfo.getRoomID() == rid) {
                                        roomState = 1;
                                        roomManager.startPublishing(mPreview.getTextureView(), streamConfig.pushUrl);
                                    } else {
                                        roomManager.getLiveRoom().logoutRoom();
                                        roomManager.enterRoomAsPublisher(Integer.toString(rid));
                                    }
                                }
                                roomManager.reportLmOperation(Integer.parseInt(lmId), 1, roomInfo.getRoomID(), roomInfo.getUid(), roomInfo.getNickname());
                            }
                            // Runs whether or not the SDK was already initialized. Note that lmid
                            // is read here as an int and above as a string.
                            roomManager.startLiveSession(Integer.toString(roomInfo.getUid()), roomInfo.getNickname(), roomInfo.getRoomID(), result.optJSONObject("zg"), result.optInt("lmid"));
                            // The result of this session start arrives in onLoginResult.
                            roomManager.setLoginListener(OutdoorLiveActivity.this);
                        } else if (cmd.equalsIgnoreCase("elmsucc")) {
                            // elmsucc needs no handling here
                        } else if (cmd.equalsIgnoreCase("elmexit")) {
                            // Uses the same reverse lookup as elmerr, so the last matching stream
                            // id wins, and the result is passed straight to removeLmStream.
                            final String lmId = result.optJSONObject("data").optString("lmid");
                            String streamId = "";
                            for (String key : streamToLmId.keySet()) {
                                if (streamToLmId.get(key).equals(lmId)) {
                                    streamId = key;
                                }
                            }
                            removeLmStream(streamId);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @OnClick(R.id.zq_anchor_task_button)
    public void onPendantClick() {
        // anchorTask is created only in landscape by loadAnchorTask.
        anchorTask.showPublishedDialog(getSupportFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // publisher is null before startLive (the data-usage dialog) and, released, inside an LM
        // room, so this method and onPause must not reach it then.
        if (inLiveRoom || publisher == null) return;
        Log.v("lisi", "直播2");
        publisher.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inLiveRoom || publisher == null) return;
        Log.v("lisi", "直播3");
        publisher.onPause();
    }

    @Override
    protected void onLiveStopped() {
        // Acts only inside a room session: it exits all links with lmid 0 and releases the room.
        // Outside a room nothing happens here.
        if (inLiveRoom) {
            sendLmExit(0);
            resetLiveState();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("lisi", "直播4");
        EventBus.getDefault().unregister(this);
        // Inside a room session publisher was already released at login, so only the room state is
        // torn down.
        if (inLiveRoom) {
            inLiveRoom = false;
            resetLiveState();
            return;
        }
        // null when the data-usage dialog was cancelled
        if (publisher != null) {
            publisher.release();
        }
    }

    /**
     * Ignored while publishing to CDN (roomState 2). Otherwise this records the own stream's mix
     * rectangle as the full capture frame: top (setPreviewWidth) and left (setPreviewHeight) are
     * 0, right (setCount) is the capture width and bottom (setDelay) is the capture height.
     * updateMixStream then builds the mix layout.
     */
    @Override
    public void onPublishState(int stateCode, String streamId) {
        if (roomState == 2) {
            Log.v("zhangsan", "主播推流成功qq" + stateCode);
            return;
        }
        Log.v("zhangsan", "主播推流成功" + stateCode);
        LmLiveState streamInfo = new LmLiveState();
        streamInfo.setRoomTag(roomManager.streamId);
        streamInfo.setPreviewWidth(0);
        streamInfo.setPreviewHeight(0);
        streamInfo.setCount(roomManager.getAvConfig().getVideoCaptureResolutionWidth());
        streamInfo.setDelay(roomManager.getAvConfig().getVideoCaptureResolutionHeight());
        lmStreams.put(streamId, streamInfo);
        updateMixStream();

    }

    @Override
    public void onStreamListUpdated(int updateType, ZegoStreamInfo[] streamInfoList, String roomId) {
        Log.v("zhangsan", "流更新" + updateType + "流名" + streamInfoList[0].streamID + streamInfoList[0].extraInfo);
        // Update type 2001 adds the listed streams and 2002 removes them.
        if (2001 == updateType) { //新增
            addMixStreams(streamInfoList);
            updateMixStream();
        } else if (2002 == updateType) { //删除
            removeStreams(streamInfoList);
        }
    }

    @Override
    public void onPlayState(int stateCode, String streamId) {
        Log.v("zhangsan", "拉流成功" + stateCode + "拉取的流名" + streamId);

    }

    @Override
    public void onMixResult(int result, String streamId) {
        Log.v("zhangsan", "混流是否成功" + result + "流Id" + streamId);
        if (result == 0) {
            if (roomState == 1) {
            }
        }
    }

    @Override
    public void onLoginResult(int errorCode, ZegoStreamInfo[] streamInfoList, boolean joinLm) {
        Log.v("zhangsan", "登录成功" + errorCode + "登录的房间是否有流" + streamInfoList.length + "流名");
        if (streamInfoList.length != 0) {
            Log.v("zhangsan", "登录的房间里存在的流名" + streamInfoList[0].streamID);
        }
        // A non-zero errorCode leaves all state unchanged.
        if (errorCode == 0) {
            if (joinLm) {
                // Listeners and the mixer are attached before publishing starts, so publish and
                // stream-list callbacks reach this activity.
                roomManager.setEventListener(this);
                roomManager.initStreamMixer(this);
                inLiveRoom = true;
                if (publisher != null) {
                    // Tells the server about the switch, and sets pendingLmReset, before the local
                    // streamer is stopped and released. The beauty button is hidden because its
                    // dialog works only on publisher.
                    sendAuthorState(2);
                    beautySwitchButton.setVisibility(View.GONE);
                    publisher.stop();
                    publisher.onPause();
                    publisher.release();
                    publisher = null;
                }


                // Streams already in the room are added before the own stream publishes, so their
                // mix entries exist by the time onPublishState calls updateMixStream.
                addMixStreams(streamInfoList);
                mPreview.setVisibility(View.VISIBLE);
                roomState = 1;
                roomManager.startPublishing(mPreview.getTextureView(), streamConfig.pushUrl);
            } else {
                // Without joinLm the room SDK publishes to CDN instead, and onPublishState then
                // skips mixing.
                roomState = 2;
                roomManager.startPublishingToCdn(mPreview.getTextureView(), streamConfig.pushUrl);
            }
        }
    }

    @Override
    public void onJoinRequest(int requestSeq, String fromUserId, String roomId) {

    }

    @Override
    public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamInfoList, String roomId) {
    }

    /**
     * Holds the controls inside the outdoor view stub, bound through ButterKnife. Its camera
     * actions go to roomManager while inLiveRoom is true, and to publisher otherwise.
     */
    class OutdoorViewStubWrapper {

        @BindView(R.id.iv_outdoor_message_switch)
        ImageView mMessageView;

        FuncPopupWindow funcPopup;
        FilterBeautyDialogFragment beautyDialog;

        OutdoorViewStubWrapper(View root) {
            ButterKnife.bind(this, root);
        }

        @OnClick(R.id.iv_settings)
        public void onSettingsClick() {
            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_across_live_more", null);
            // The popup is built from the current facing flag and anchorTaskOpen. The flash and
            // mute states are applied through its adapter after construction.
            funcPopup = new FuncPopupWindow(OutdoorLiveActivity.this, streamConfig.frontCamera, anchorTaskOpen, new FuncAdapter.OnFuncClickListener() {
                @Override
                public void onFuncClick(FuncAdapter.FuncType funcType) {
                    switch (funcType) {
                        case ANCHOR_TASK:
                            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_across_live_more_interactive", null);
                            anchorTask.showTaskDialog(getSupportFragmentManager());
                            break;
                        case FORBID_MANAGE:
                            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_across_live_more_banned", null);
                            new BlockManagePopupWindow(OutdoorLiveActivity.this).showAtLocation(mMessageView, Gravity.BOTTOM, 0, 0);
                            break;
                        case MIRROR:
                            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_across_live_more_mirror", null);
                            // The stored flag is flipped first, then applied to whichever engine
                            // is active.
                            streamConfig.frontMirror = !streamConfig.frontMirror;
                            if (inLiveRoom) {
                                roomManager.setFrontMirror(streamConfig.frontMirror);
                            } else {
                                publisher.setFrontMirror(streamConfig.frontMirror);
                            }
                            break;
                        case FLASH:
                            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_across_live_more_flashlight", null);
                            if (inLiveRoom) {
                                // The negated flag is applied to the engine first, and flashOn is
                                // flipped only afterwards.
                                roomManager.setTorch(!flashOn);
                            } else {
                                publisher.setTorch(!flashOn);
                            }
                            flashOn = !flashOn;
                            break;
                        case GUARD:
                            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_across_live_more_guard", null);
                            ComponentRegistry.getComponent(RoomView.class)
                                    .openRank(OutdoorLiveActivity.this, roomInfo.getFansTitle());
                            break;
                        case CLOSE_AUDIO:
                            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_across_live_more_closemic", null);
                            if (inLiveRoom) {
                                roomManager.setMuted(!audioMuted);
                                // audioMuted flips after the engine call, and the toast reports
                                // the new state.
                                audioMuted = !audioMuted;
                                if (audioMuted) {
                                    showToast(getResources().getString(R.string.floating_menu_toast_audio_off));
                                } else {
                                    showToast(getResources().getString(R.string.floating_menu_toast_audio_on));
                                }
                            } else {
                                publisher.setMuted(!audioMuted);
                                audioMuted = !audioMuted;
                                if (audioMuted) {
                                    showToast(getResources().getString(R.string.floating_menu_toast_audio_off));
                                } else {
                                    showToast(getResources().getString(R.string.floating_menu_toast_audio_on));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // The popup is dismissed after every choice, including unmatched ones.
                    funcPopup.dismiss();
                }
            });
            funcPopup.getAdapter().setFlashOn(flashOn).setAudioClosed(audioMuted);
            funcPopup.showAtLocation(mMessageView, Gravity.BOTTOM, 0, 0);
        }

        @OnClick(R.id.iv_outdoor_message_switch)
        public void onChatToggleClick() {
            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_vertical_live_bulletscreen", null);
            // The image level doubles as the chat visibility state: level 0 means the chat list is
            // shown, and any other level means it is hidden. Each tap swaps the two.
            if (mMessageView.getDrawable().getLevel() != 0) {
                mMessageView.setImageLevel(0);
                mChatListView.setVisibility(View.VISIBLE);
            } else {
                mMessageView.setImageLevel(1);
                mChatListView.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.iv_camera_switch)
        public void onCameraSwitchClick() {
            AnalyticsUtil.trackLiveEvent("app_livetool_click_count_entertainmentlive_vertical_live_camerareversal", null);

            // Inside a room session the camera belongs to roomManager, because publisher has been
            // released.
            if (inLiveRoom) {
                roomManager.toggleFacing();
                // A switch turns the flash flag off. The back camera is never mirrored; the front
                // one follows frontMirror.
                flashOn = false;
                if (roomManager.isFrontCamera()) {
                    roomManager.setFrontMirror(streamConfig.frontMirror);
                } else {
                    roomManager.setFrontMirror(false);
                }
            } else {
                publisher.toggleFacing();
                flashOn = false;
                if (publisher.isFrontCamera()) {
                    publisher.setFrontMirror(streamConfig.frontMirror);
                } else {
                    publisher.setFrontMirror(false);
                }
            }
        }

        @OnClick(R.id.iv_beauty_switch)
        public void onBeautyClick() {
            AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_entertainmentlive_vertical_live_skincare", null);

            beautyDialog = new FilterBeautyDialogFragment();
            // The first two elements of the exposure range become the dialog's brightness range.
            // Changes made in the dialog come back as FilterParams events to onUpdateParams.
            int[] exposureParams = publisher.getExposureRange();
            beautyDialog.setBrightnessRange(exposureParams[0], exposureParams[1]);
            beautyDialog.setFilterParams(settingStore.getInt("key_white_progress"), settingStore.getInt("key_exposure_progress", 0), StreamerBase.filterType);
            beautyDialog.show(getSupportFragmentManager(), "");
        }

        @OnClick(R.id.lm_req)
        public void sendLmShareCode() {
            showShareCodeDialog();
        }

    }

    /**
     * On confirm, input of 4 or more characters is parsed as an int and sent as an LM request.
     * Empty input shows a toast. One to three characters close the dialog without sending.
     * Integer.parseInt throws on text that is not a valid int.
     */
    private void showShareCodeDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.send_lm)
                .setShowEdit(true)
                .setConfirmTextColor(getResources().getColor(R.color.lm_send_button))
                .setCancelTextColor(getResources().getColor(R.color.task_add_child_title))
                .setConfirmButton(R.string.send_lm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (builder.getEditText().getText().toString().length() >= 4) {
                            sendLmRequest(Integer.parseInt(builder.getEditText().getText().toString()));
                        } else if (builder.getEditText().getText().toString().length() == 0) {
                            showShortToast("当前连麦口令不能为空");
                        }
                        dialog.dismiss();
                    }
                })
                .setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        builder.create().show();
    }

    /**
     * Finds the LM info fragment through the platform FragmentManager and shows the current
     * enabled flag and share code in it. It then builds lmPopup at full width and wrapping height.
     */
    private void initLmFragment() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_fragment, null);
        FragmentManager fm = getFragmentManager();
        lmInfoFragment = (LmInfoFragment) fm.findFragmentById(R.id.lm_fragment);
        lmInfoFragment.updateLmState(lmEnabled, Integer.toString(shareCode));
        fm.beginTransaction().add(lmInfoFragment, "");
        lmPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lmPopup.setOutsideTouchable(true);
        // A background is set together with outside-touchable, so that a touch outside closes the
        // popup.
        lmPopup.setBackgroundDrawable(new BitmapDrawable());
        lmPopup.setFocusable(true);
        lmPopup.setTouchable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateParams(FilterParams filterParams) {
        // getParamType selects the changed setting: 1 is the filter type, 2 the exposure and 3 the
        // ruddy level. Values 2 and 3 are saved under the keys initStreamer reads.
        switch (filterParams.getParamType()) {
            case 1:
                // Unlike exposure and ruddy, the filter type is not saved to settingStore.
                publisher.setFilterType(filterParams.getFilterType());
                break;
            case 2:
                publisher.setExposureCompensation(filterParams.getExposure());
                settingStore.setInt("key_exposure_progress", filterParams.getExposure());
                break;
            case 3:
                publisher.setRuddy(filterParams.getRuddy());
                settingStore.setInt("key_white_progress", filterParams.getRuddy());
                break;
            default:
                break;
        }
    }

    /**
     * For each new stream, computes a screen rectangle and a mix rectangle and stacks them upward
     * from the bottom-right corner. Slots count the own entry, or reserve a slot for it if it is
     * missing. Example: screen 1080x1920, bars 100 and 150, own entry only: previewHeight
     * (1920-100-150-30)/3 = 546, width 307, left 763, right 1070, top 1920-100-546-10 = 1264. With
     * capture 720x1280: mixHeight 413, mixWidth 232, mixLeft 478, mixRight 710, mixTop 857,
     * mixBottom 1270.
     */
    private void addMixStreams(ZegoStreamInfo[] streamInfoList) {
        for (int i = 0; i < streamInfoList.length; i++) {
            LmLiveState lmStreamInfo = new LmLiveState();
            final ViewLive lmLiveView = new ViewLive(this);
            int previewHeight = (DisplayUtil.getScreenHeight() - topBar.getHeight() - bottomBar.getHeight() - 30) / 3;
            int previewWidth = previewHeight * 9 / 16;
            int previewLeft = DisplayUtil.getScreenWidth() - previewWidth - 10;
            int previewRight = DisplayUtil.getScreenWidth() - 10;
            // lmStreams grows at the end of each iteration, so every further stream in the same
            // list lands one slot higher.
            int previewTop = DisplayUtil.getScreenHeight() - topBar.getHeight() - (lmStreams.get(roomManager.streamId) != null ? lmStreams.size() : lmStreams.size() + 1) * previewHeight - lmStreams.size() * 10;
            int previewBottom = previewTop + previewHeight;
            int mixHeight = (roomManager.getAvConfig().getVideoCaptureResolutionHeight() - 40) / 3;
            int mixWidth = mixHeight * 9 / 16;
            int mixLeft = roomManager.getAvConfig().getVideoCaptureResolutionWidth() - mixWidth - 10;
            int mixRight = roomManager.getAvConfig().getVideoCaptureResolutionWidth() - 10;
            int mixTop = roomManager.getAvConfig().getVideoCaptureResolutionHeight() - (lmStreams.get(roomManager.streamId) != null ? lmStreams.size() : lmStreams.size() + 1) * mixHeight - lmStreams.size() * 10;
            int mixBottom = mixTop + mixHeight;

            // The values are stored in LmLiveState setters regardless of those setters' names.
            // Preview height goes to Volume, width to Orientation, top to SeatIndex, bottom to
            // MicState, right to Status and left to Role. Mix height goes to Bitrate, width to
            // Fps, top to PreviewWidth, left to PreviewHeight, right to Count and bottom to Delay.
            // updateMixStream and relayoutStreams read them back the same way.
            lmStreamInfo.setVolume(previewHeight);
            lmStreamInfo.setOrientation(previewWidth);
            lmStreamInfo.setSeatIndex(previewTop);
            lmStreamInfo.setMicState(previewBottom);
            lmStreamInfo.setStatus(previewRight);
            lmStreamInfo.setRole(previewLeft);
            lmStreamInfo.setBitrate(mixHeight);
            lmStreamInfo.setFps(mixWidth);
            lmStreamInfo.setPreviewWidth(mixTop);
            lmStreamInfo.setPreviewHeight(mixLeft);
            lmStreamInfo.setCount(mixRight);
            lmStreamInfo.setDelay(mixBottom);
            Log.v("zhangsan", "setMixTop" + mixTop + "setMixLeft" + mixLeft + "setMixRight" + mixRight + "setMixBotom" + mixBottom);
            lmStreamInfo.setRoomTag(streamInfoList[i].streamID);
            // Only streams with a known lmid get a close button. Its callback sends elmexit with
            // that lmid, which must therefore be numeric.
            if (streamToLmId.get(streamInfoList[i].streamID) != null) {
                lmStreamInfo.setRoomId(streamToLmId.get(streamInfoList[i].streamID));
                lmLiveView.showCloseButton();
                lmLiveView.setStreamId(streamInfoList[i].streamID);
                lmLiveView.setLmId(streamToLmId.get(streamInfoList[i].streamID));
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lmStreamInfo.getOrientation(), lmStreamInfo.getVolume());
            layoutParams.setMargins(lmStreamInfo.getRole(), lmStreamInfo.getSeatIndex(), lmStreamInfo.getStatus(), lmStreamInfo.getMicState());
            lmLiveView.setLayoutParams(layoutParams);
            allView.addView(lmLiveView);
            lmLiveView.setVisibility(View.VISIBLE);
            lmLiveView.setViewCloseCallback(new ViewLive.LmCloseCallback() {
                @Override
                public void onDisconnect(String lmId, String streamId) {
                    sendLmExit(Integer.parseInt(lmId));
                }
            });
            lmStreamInfo.setViewLive(lmLiveView);
            lmStreams.put(streamInfoList[i].streamID, lmStreamInfo);
            // Playback renders into the new view's texture.
            roomManager.getLiveRoom().startPlayingStream(lmStreamInfo.getRoomTag(), lmLiveView.getTextureView());
            roomManager.getLiveRoom().setViewMode(2, lmStreamInfo.getRoomTag());
        }

    }

    /**
     * Does nothing until the own stream has an entry. The own rectangle is added first and every
     * remote one after it, then mixing runs under the own stream id.
     */
    private void updateMixStream() {
        Log.v("zhangsan", "进入添加混流信息" + lmStreams.size() + (lmStreams.get(roomManager.streamId) != null));
        if (lmStreams.get(roomManager.streamId) != null) {
            LmLiveState streamInfo = lmStreams.get(roomManager.streamId);
            ZegoMixStreamInfo ownInfo = new ZegoMixStreamInfo();
            ownInfo.streamID = streamInfo.getRoomTag();
            ownInfo.left = streamInfo.getPreviewHeight();
            ownInfo.right = streamInfo.getCount();
            ownInfo.top = streamInfo.getPreviewWidth();
            ownInfo.bottom = streamInfo.getDelay();
            Log.v("zhangsan", "添加混流1id" + ownInfo.streamID);
            roomManager.addMixStreamInfo(ownInfo);
            for (String key : lmStreams.keySet()) {
                if (key.equals(roomManager.streamId))
                    continue;
                LmLiveState guestInfo = lmStreams.get(key);
                ZegoMixStreamInfo info = new ZegoMixStreamInfo();
                info.streamID = guestInfo.getRoomTag();
                info.left = guestInfo.getPreviewHeight();
                info.right = guestInfo.getCount();
                info.top = guestInfo.getPreviewWidth();
                info.bottom = guestInfo.getDelay();
                Log.v("zhangsan", "添加混流1id" + info.streamID);
                roomManager.addMixStreamInfo(info);
            }
            roomManager.mixStreams(roomManager.streamId);
        }
    }


    /**
     * For each removed stream that is known: stops playback, hides its view and drops the entry.
     * If entries remain, the rest are laid out again and remixed; if none remain, mixing is
     * restarted. The lmid mapping is dropped as well.
     */
    private void removeStreams(ZegoStreamInfo[] streamInfoList) {
        for (ZegoStreamInfo streamInfo : streamInfoList) {
            if (lmStreams.get(streamInfo.streamID) != null) {
                LmLiveState streamAVInfo = lmStreams.get(streamInfo.streamID);
                roomManager.getLiveRoom().stopPlayingStream(streamInfo.streamID);
                streamAVInfo.getViewLive().setVisibility(View.GONE);
                lmStreams.remove(streamInfo.streamID);
                if (lmStreams.size() != 0) {
                    relayoutStreams();
                    updateMixStream();
                } else {
                    roomManager.restartMixStreams(roomManager.streamId);
                }
            }
            if (streamToLmId.get(streamInfo.streamID) != null) {
                streamToLmId.remove(streamInfo.streamID);
            }
        }
    }

    /**
     * Gives remote streams slots 1, 2 and so on, in HashMap iteration order, which is not arrival
     * order. Slot n has top screenHeight - topBar - n*previewHeight - 10*n. With the numbers from
     * addMixStreams, slot 2 is 1920-100-1092-20 = 708 on screen and 1280-826-20 = 434 in the mix.
     */
    private void relayoutStreams() {
        int current = 1;
        for (String key : lmStreams.keySet()) {
            if (key.equals(roomManager.streamId))
                continue;
            LmLiveState streamAVInfo = lmStreams.get(key);
            int previewHeight = (DisplayUtil.getScreenHeight() - topBar.getHeight() - bottomBar.getHeight() - 30) / 3;
            int previewWidth = previewHeight * 9 / 16;
            int previewLeft = DisplayUtil.getScreenWidth() - previewWidth - 10;
            int previewRight = DisplayUtil.getScreenWidth() - 10;
            int previewTop = DisplayUtil.getScreenHeight() - topBar.getHeight() - previewHeight * current - 10 * current;
            int previewBottom = previewTop + previewHeight;
            int mixHeight = (roomManager.getAvConfig().getVideoCaptureResolutionHeight() - 40) / 3;
            int mixWidth = mixHeight * 9 / 16;
            int mixLeft = roomManager.getAvConfig().getVideoCaptureResolutionWidth() - mixWidth - 10;
            int mixRight = roomManager.getAvConfig().getVideoCaptureResolutionWidth() - 10;
            int mixTop = roomManager.getAvConfig().getVideoCaptureResolutionHeight() - mixHeight * current - 10 * current;

            streamAVInfo.setVolume(previewHeight);
            streamAVInfo.setOrientation(previewWidth);
            streamAVInfo.setSeatIndex(previewTop);
            streamAVInfo.setMicState(previewBottom);
            streamAVInfo.setStatus(previewRight);
            streamAVInfo.setRole(previewLeft);
            streamAVInfo.setBitrate(mixHeight);
            streamAVInfo.setFps(mixWidth);
            streamAVInfo.setPreviewWidth(mixTop);
            streamAVInfo.setPreviewHeight(mixLeft);
            streamAVInfo.setCount(mixRight);
            streamAVInfo.setDelay(mixTop + mixHeight);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(streamAVInfo.getOrientation(), streamAVInfo.getVolume());
            layoutParams.setMargins(streamAVInfo.getRole(), streamAVInfo.getSeatIndex(), streamAVInfo.getStatus(), streamAVInfo.getMicState());
            Log.v("zhangsan", "lmStreamInfo.getPlayView()" + (streamAVInfo.getViewLive() == null));
            streamAVInfo.getViewLive().setLayoutParams(layoutParams);
            current++;
        }
    }


    /**
     * Stops playing the stream and drops its lmid. Once no mapped guests remain, all guest views
     * are hidden, lmStreams is cleared including the own entry, mixing restarts and publishing
     * stops. In the anchor's own room, CDN publishing resumes 1000 ms later with roomState 2. In
     * another room, the anchor logs out and re-enters its own room as player.
     */
    private void removeLmStream(String streamId) {
        streamToLmId.remove(streamId);
        roomManager.getLiveRoom().stopPlayingStream(streamId);
        if (streamToLmId.size() == 0) {
            for (String key : lmStreams.keySet()) {
                if (key.equals(roomManager.streamId))
                    continue;
                lmStreams.get(key).getViewLive().setVisibility(View.GONE);
            }
            lmStreams.clear();
            roomManager.restartMixStreams(roomManager.streamId);
            roomManager.stopPublishing();
            if (inLiveRoom) {
                if (roomInfo.getRoomID() == roomManager.getRoomId()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            roomState = 2;
                            roomManager.startPublishingToCdn(mPreview.getTextureView(), streamConfig.pushUrl);
                        }
                    }, 1000);
                } else {
                    roomManager.getLiveRoom().logoutRoom();
                    roomManager.enterRoomAsPlayer(Integer.toString(roomInfo.getRoomID()));
                }

            }
        }
    }

    /**
     * Clears the lmid map. The room is torn down only if the SDK is marked initialized, and the
     * flag is cleared first, so a second call skips the teardown. lmStreams is left as it is.
     */
    private void resetLiveState() {
        streamToLmId.clear();
        if (roomManager.sdkInitialized) {
            roomManager.sdkInitialized = false;
            roomManager.restartMixStreams(roomManager.streamId);
            roomManager.stopPublishing();
            roomManager.releaseRoom();
        }
    }


    /**
     * Drops every guest at once, which is used when LM is disabled inside a room. It stops playing
     * all mapped streams, hides guest views and clears both maps, then takes the same publishing
     * path back as removeLmStream.
     */
    private void resetLmStreams() {
        for (String key : streamToLmId.keySet()) {
            roomManager.getLiveRoom().stopPlayingStream(key);

        }
        streamToLmId.clear();
        for (String key : lmStreams.keySet()) {
            if (key.equals(roomManager.streamId))
                continue;
            lmStreams.get(key).getViewLive().setVisibility(View.GONE);
        }
        lmStreams.clear();
        roomManager.restartMixStreams(roomManager.streamId);
        roomManager.stopPublishing();
        if (inLiveRoom) {
            if (roomInfo.getRoomID() == roomManager.getRoomId()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        roomState = 2;
                        roomManager.startPublishingToCdn(mPreview.getTextureView(), streamConfig.pushUrl);
                    }
                }, 1000);
            } else {
                roomManager.getLiveRoom().logoutRoom();
                roomManager.enterRoomAsPlayer(Integer.toString(roomInfo.getRoomID()));
            }

        }
    }

}
