/*
 * Shared base for live broadcast screens. onCreate binds the views and wires the chat list, two
 * gift banners and the viewer strip. It registers handlers for the chat-server commands it knows,
 * starts the upload-speed feed and connects to chat, then starts the live at once or after a
 * data-usage dialog. Each command stream is parsed into a ChatInfo or a viewer list before the
 * main-thread switch, applied to the views on the main thread, and bound to the activity
 * lifecycle. showChatMessage is the sink for chat rows, while gift messages also pass through a
 * pending queue that the two banners draw from as they free up. LiveStatistics collects fans,
 * online count, income and duration and is passed to the statistics screen when the live is closed
 * successfully.
 */
package com.ralvalor.live.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.teltaria.framework.net.ApiResponse;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.FrescoImage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.adapter.LinearSpacingDecoration;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.R;
import com.ralvalor.live.adapter.ChatBarrageAdapter;
import com.ralvalor.live.adapter.ViewerListAdapter;
import com.ralvalor.live.bean.ChatInfo;
import com.ralvalor.live.bean.DataFlow;
import com.ralvalor.live.bean.GiftInfo;
import com.ralvalor.live.bean.GiftInfo_;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.ralvalor.live.bean.LiveStatistics;
import com.ralvalor.live.bean.ViewerInfo;
import com.ralvalor.live.util.AvatarUrl;
import com.ralvalor.live.util.ChatConnection;
import com.ralvalor.live.util.JsonUtils;
import com.ralvalor.live.util.ObjectBoxHolder;
import com.ralvalor.live.widgets.StrokeTextView;

import io.objectbox.Box;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 直播界面的基类.
 * <p>
 * 包括聊天信息，观众，礼物，顶部状态栏等信息的统一处理显示.
 */
public abstract class BaseLiveActivity extends BasicBusinessActivity {

    @BindView(R.id.rv_chat) public RecyclerView mChatListView;
    /**
     * Badge with the unread count; it is shown only while new rows arrive with the list scrolled
     * away from the bottom, and hidden again on reaching the last row or on tapping it.
     */
    @BindView(R.id.tv_new_message_number) TextView mNewMessageNumberView;
    /**
     * Root of the upper gift banner; it is wrapped by upGiftWrapper, which the queue prefers over
     * the lower one.
     */
    @BindView(R.id.gift_up) View mUpGiftView;
    @BindView(R.id.gift_down) View mDownGiftView;
    @BindView(R.id.rv_viewer) RecyclerView mViewerListView;
    @BindView(R.id.ch_live_time) Chronometer mLiveTimeView;
    @BindView(R.id.tv_online_count) TextView mOnlineCountView;
    @BindView(R.id.tv_upload_speed) TextView mUploadSpeedView;
    @BindView(R.id.fi_anchor_avatar) FrescoImage mAvatarView;
    @BindView(R.id.tv_anchor_name) TextView mNameView;
    /**
     * The outdoor and game stubs exclude each other: once either one is inflated, both inflate
     * methods return null.
     */
    @BindView(R.id.vs_outdoor) ViewStub mOutDoorViewStub;
    @BindView(R.id.vs_game) ViewStub mGameViewStub;

    /**
     * Read in onCreate right after readIntentArgs; when it is null, chat is not connected and the
     * header name, avatar and fan count are left unset.
     */
    protected LiveRoomInfo roomInfo;
    /** 新消息数量 */
    private int unreadCount = 0;
    /** 本地礼物数据 */
    private Box<GiftInfo> giftBox = ObjectBoxHolder.getBoxStore().boxFor(GiftInfo.class);
    /**
     * Gifts waiting for a banner; index 0 is the next one offered to processGiftQueue, and
     * combinable gifts are pushed to the front.
     */
    private List<ChatInfo> pendingGifts = Collections.synchronizedList(new LinkedList<>());

    protected ChatBarrageAdapter chatAdapter;
    /**
     * Optional second chat list; when a subclass sets it, it receives every row that chatAdapter
     * receives.
     */
    protected ChatBarrageAdapter secondChatAdapter;

    protected ViewerListAdapter viewerAdapter;
    protected Prefs settingStore = PrefsManager.getSettings();
    /**
     * Filled as messages arrive (fans at connect, online count, gift income) and given its
     * duration only on a successful close.
     */
    private LiveStatistics statistics = new LiveStatistics();
    /**
     * Current viewer list; the dedup filter reads it and it is replaced wholesale by each merged
     * and sorted list.
     */
    private List<ViewerInfo> viewers = new ArrayList<>();

    /**
     * Optional sink that receives both online counts (as Integer) and every ChatInfo shown, so its
     * subscribers must tell the two types apart.
     */
    protected Subject<Object> messageSubject;
    protected GiftViewWrapper upGiftWrapper;
    protected GiftViewWrapper downGiftWrapper;

    /**
     * Read in onCreate only after readIntentArgs has run, to choose the requested orientation.
     */
    public boolean landscape = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep-screen-on are set before setContentView, so the layout is measured
        // without a status bar from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before anything else reads landscape or roomInfo, because both are used right after
        // this call.
        readIntentArgs();

        if(landscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(getLayoutId());
        // After this bind all @BindView fields are set; the listeners, adapters and banner
        // wrappers below depend on it.
        ButterKnife.bind(this);

        mLiveTimeView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Formats the elapsed time as HH:MM:SS instead of the default text; e.g. 3,725,000
                // ms gives h=1, m=125,000/60,000=2, s=5,000/1,000=5, shown as "01:02:05".
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h   = (int)(time /3600000);
                int m = (int)(time - h*3600000)/60000;
                int s = (int)(time - h*3600000- m*60000)/1000 ;
                String hh = h<10? "0"+h: h+"";
                String mm = m<10? "0"+m: m+"";
                String ss = s<10? "0"+s: s+"";
                chronometer.setText(hh+":"+mm+":"+ss);
            }
        });
        // The base is the current time, so the clock counts from zero; setting the text gives the
        // same zero format before the first tick.
        mLiveTimeView.setBase(SystemClock.elapsedRealtime());
        mLiveTimeView.setText("00:00:00");

        mChatListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mChatListView.addItemDecoration(new LinearSpacingDecoration(this, 6));
        //聊天消息adapter
        chatAdapter = new ChatBarrageAdapter(this, roomInfo);
        mChatListView.setAdapter(chatAdapter);
        mChatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mChatListView.getLayoutManager();
                // Reaching the last row clears the badge; with an empty list both sides are -1,
                // which also clears it.
                if (layoutManager.findLastVisibleItemPosition() == chatAdapter.getData().size() - 1) {
                    unreadCount = 0;
                    mNewMessageNumberView.setVisibility(View.GONE);
                }
            }
        });
        // Both wrappers are built after ButterKnife.bind, since they bind their own child views
        // inside the banner roots.
        upGiftWrapper = new GiftViewWrapper(mUpGiftView);
        downGiftWrapper = new GiftViewWrapper(mDownGiftView);

        //message调度
        initDataSubscriptions();
        //同步礼物数据
        LiveDataManager.getInstance().syncGifts();

        // Feeds the upload-speed label for the activity's lifetime; each emission is cast to
        // DataFlow.
        LiveDataManager.getInstance().getDataFlow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        DataFlow flow = (DataFlow) o;
                        updateUploadSpeed(flow);
                    }

                    public void updateUploadSpeed(DataFlow flow) {
                        int iconId;
                        // Quality 1 picks the five-bar icon and 2 the four-bar icon, while any
                        // other value, including 0 or an unknown code, falls back to three bars.
                        switch (flow.getQuality()) {
                            case 1:
                                iconId = R.drawable.ic_5signal;
                                break;
                            case 2:
                                iconId = R.drawable.ic_4signal;
                                break;
                            default:
                                iconId = R.drawable.ic_3signal;
                                break;
                        }
                        mUploadSpeedView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0);
                        mUploadSpeedView.setText(flow.getSpeed());
                    }
                });

        Log.v("devuser","连接聊天服"+(roomInfo!=null));
        // All command handlers were registered above, before connect is called here.
        if (roomInfo != null) {

            ChatConnection.getInstance().connect(roomInfo.getFlashVars().getServers(), roomInfo.getRoomID());
            mNameView.setText(roomInfo.getNickname());
            mAvatarView.setImageURI(roomInfo.getAvatar());
            // The fan count is recorded at connect time only; nothing here updates it later.
            statistics.setFansCount(roomInfo.getFollows());
        }

        //初始化观众列表
        initViewerList();

        // On wifi (0) the live starts at once. Otherwise the data-usage dialog is shown while
        // setting_wifi_remind is 0 (remind), and its confirm button calls startLive; with the
        // reminder off the live starts at once as on wifi.
        if(AppConfig.connectionType == 0){
            //直播
            startLive();
        }else{
            //流量提醒弹框
            if(PrefsManager.getSettings().getInt("setting_wifi_remind")==0)
                showWifiRemindDialog();
            else
                startLive();
        }
    }

    /**
     * Short Android toast on this activity.
     */
    public void showShortToast(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Subclass hook called first in onCreate, before the layout exists; it must set landscape and
     * roomInfo if they are to take effect.
     */
    protected abstract void readIntentArgs();

    /**
     * Asks for confirmation before live streaming on a mobile connection; confirming starts the
     * live, and cancelling disconnects chat and finishes the activity without starting.
     */
    private void showWifiRemindDialog() {
        new AlertDialog.Builder(this)
                .setMessage("您正处于2G/3G/4G/网络,可能会消耗很多流量,你确定直播吗？")
                .setPositiveButton(R.string.base_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startLive();
                    }
                })
                .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ChatConnection.getInstance().disconnect();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Called once from onCreate, either directly or from the data-usage dialog's confirm button.
     */
    protected abstract void startLive();

    /**
     * Close confirmation. Confirming stops the live on the server, and only response code 0 opens
     * the statistics screen. Any response then calls onLiveStopped, disconnects chat and finishes.
     * An error only disconnects and finishes.
     */
    @OnClick(R.id.iv_close)
    void onCloseClick() {
        new AlertDialog.Builder(this)
                .setTitle("关播")
                .setMessage("你确认要退出直播！")
                .setPositiveButton(R.string.base_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stop request runs on the io scheduler and its result is handled on
                        // the main thread; lifecycle() ties it to the activity.
                        LiveDataManager.getInstance().stopLive()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(lifecycle())
                                .subscribe(new ApiSubscriber() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleCloseResponse((ApiResponse) o);
                                    }

                                    public void handleCloseResponse(ApiResponse response) {
                                        super.onNext(response);
                                        if (response.code == 0) {
                                            // The duration is the chronometer's current text, e.g.
                                            // "01:02:05", taken at the moment the response
                                            // arrives.
                                            statistics.setDuration(mLiveTimeView.getText().toString());
                                            LiveStatisticsActivity.start(BaseLiveActivity.this, statistics);
                                        }
                                        // Reached for any response code, so subclasses see
                                        // onLiveStopped even when the statistics screen is not
                                        // opened.
                                        onLiveStopped();
                                        ChatConnection.getInstance().disconnect();
                                        finish();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        super.onError(error);
                                        ChatConnection.getInstance().disconnect();
                                        finish();
                                    }
                                });
                        // The dialog is dismissed right after subscribing, without waiting for the
                        // server's answer.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.tv_new_message_number)
    void onNewMessageNumberClick() {
        // Scrolls to the newest row and clears the badge at once, without waiting for the scroll
        // to end.
        mChatListView.smoothScrollToPosition(chatAdapter.getData().size() - 1);
        unreadCount = 0;
        mNewMessageNumberView.setVisibility(View.GONE);
    }

    /**
     * Subclass hook called after a stopLive response of any code and before chat disconnects; it
     * is not called when the request fails.
     */
    protected abstract void onLiveStopped();

    /**
     * 加载游戏直播界面
     *
     * @return 游戏直播界面根view
     */
    public View inflateGameStub() {
        // A ViewStub loses its parent once inflated, so this returns null if the outdoor stub was
        // already used or if this stub was already inflated.
        if (mOutDoorViewStub.getParent() == null) {
            return null;
        }
        if (mGameViewStub.getParent() == null) {
            return null;
        }
        return mGameViewStub.inflate();
    }

    /**
     * 加载户外直播界面 <br/>
     *
     * @return 户外直播界面根view
     */
    public View inflateOutDoorStub() {
        // Same rule as inflateGameStub in mirror form: it returns null if the game stub was
        // inflated or this stub already was.
        if (mGameViewStub.getParent() == null) {
            return null;
        }
        if (mOutDoorViewStub.getParent() == null) {
            return null;
        }
        return mOutDoorViewStub.inflate();
    }

    /**
     * The layout must contain every id bound here, because the bind would fail on a missing one.
     */
    abstract protected int getLayoutId();

    /**
     * Horizontal strip of viewer avatars with 3-unit spacing; the adapter starts with the empty
     * viewers list, and updateViewers replaces it later.
     */
    private void initViewerList() {
        viewerAdapter = new ViewerListAdapter(this);
        viewerAdapter.setItems(viewers);
        mViewerListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mViewerListView.addItemDecoration(new LinearSpacingDecoration(this, 3));
        mViewerListView.setAdapter(viewerAdapter);
    }

    /**
     * 各种不同服务器推送消息的处理统一在此
     */
    private void initDataSubscriptions() {
        //守护类型对应的排序权重
        SparseIntArray guardOrder = new SparseIntArray() {{
            // Sort weights per guard type, key to weight, with higher weights listed first. Type 8
            // ranks just above type 1, and types 2 to 7 rank above both. A type missing from the
            // table gets weight 0 and sorts below all mapped types.
            append(1, 1);
            append(8, 2);
            append(2, 3);
            append(3, 4);
            append(4, 5);
            append(5, 6);
            append(6, 7);
            append(7, 8);
        }};
        //观众列表
        ChatConnection.getInstance().messagesOf(new String[]{"newava", "noteava"})
                .filter(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject json) {
                        // Messages without a data field are dropped before parsing.
                        return json.has("data");
                    }
                })
                .flatMap(new Function<JsonObject, ObservableSource<List<ViewerInfo>>>() {
                    @Override
                    public ObservableSource<List<ViewerInfo>> apply(JsonObject json) throws Exception {
                        // A missing or empty data array yields Observable.empty(), so the current
                        // viewer list is left untouched.
                        JsonArray array = JsonUtils.getJsonArray(json, "data");
                        if (array != null && array.size() > 0) {
                            List<ViewerInfo> viewerInfos = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JsonObject element = array.get(i).getAsJsonObject();
                                ViewerInfo viewerInfo = new ViewerInfo();
                                // The uid is read first so it can be passed with the ava value to
                                // build the avatar URL.
                                int uid = JsonUtils.getInt(element, "uid");
                                viewerInfo.setAvatar(AvatarUrl.buildAvatarUrl(JsonUtils.getString(element, "ava"), String.valueOf(uid)));
                                viewerInfo.setUid(JsonUtils.getInt(element, "uid"));
                                viewerInfo.setGuard(JsonUtils.getInt(element, "gu"));
                                viewerInfos.add(viewerInfo);
                            }
                            //去重，然后和已经存在的进行综合
                            return Observable.fromIterable(viewerInfos)
                                    .filter(new Predicate<ViewerInfo>() {
                                        @Override
                                        public boolean test(ViewerInfo viewerInfo) throws Exception {
                                            // Viewers are identified by avatar URL, compared
                                            // case-insensitively: a new entry whose avatar matches
                                            // an existing viewer is dropped, and the existing
                                            // entry is kept. Duplicates inside one incoming batch
                                            // are not removed here.
                                            for (ViewerInfo existingViewer : viewers) {
                                                if (existingViewer.getAvatar().equalsIgnoreCase(viewerInfo.getAvatar())) {
                                                    return false;
                                                }
                                            }
                                            return true;
                                        }
                                    })
                                    .concatWith(Observable.fromIterable(viewers))
                                    .toSortedList(new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            return compareGuard((ViewerInfo) o1, (ViewerInfo) o2);
                                        }

                                        public int compareGuard(ViewerInfo v1, ViewerInfo v2) {
                                            // The weight of v2 minus the weight of v1 sorts in
                                            // descending order. Example: guard 7 has weight 8 and
                                            // guard 1 has weight 1, so comparing (1, 7) gives
                                            // 8-1=7 > 0 and the guard-7 viewer goes first.
                                            return guardOrder.get(v2.getGuard()) - guardOrder.get(v1.getGuard());
                                        }
                                    })
                                    .toObservable();
                        }
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        updateViewers((List<ViewerInfo>) o);
                    }

                    public void updateViewers(List<ViewerInfo> target) {
                        // The field is replaced by the new sorted list, which the next batch's
                        // dedup filter will read.
                        viewers = target;
                        viewerAdapter.setItems(viewers);
                        viewerAdapter.notifyDataSetChanged();
                    }
                });


        //在线人数
        ChatConnection.getInstance().messagesOfCmd("getuc")
                .map(new Function<JsonObject, Integer>() {
                    @Override
                    public Integer apply(JsonObject json) throws Exception {
                        // Recorded into statistics during the map step, before the main-thread
                        // switch, so the count is stored even if the activity is gone before
                        // delivery.
                        int count = JsonUtils.getInt(json, "count");
                        statistics.setOnlineCount(count);
                        return count;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleOnlineCount((Integer) o);
                    }

                    public void handleOnlineCount(Integer integer) {
                        mOnlineCountView.setText(String.format(Locale.getDefault(), "人数：%d", integer));
                        // Online counts go to messageSubject as Integer, alongside the ChatInfo
                        // rows from showChatMessage.
                        if (messageSubject != null) {
                            messageSubject.onNext(integer);
                        }
                    }
                });



        //聊天服务器登录
        ChatConnection.getInstance().messagesOfCmd("loginresp")
                .doOnNext(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject o) throws Exception {
                        // doOnNext sits before observeOn, so onLoginSuccess and the permission
                        // update run on the thread that delivered the message, not necessarily the
                        // main thread.
                        handleLoginResponse(o);
                    }

                    public void handleLoginResponse(JsonObject jsonObject) throws Exception {
                        onLoginSuccess();
                        JsonArray array = JsonUtils.getJsonArray(jsonObject, "data");
                        // Permission and slevelpower are taken only from the first data element;
                        // an absent or empty array leaves the session's permission unchanged.
                        if (array != null && array.size() > 0) {
                            JsonObject data = array.get(0).getAsJsonObject();
                            SessionManager.getInstance().updatePermission(JsonUtils.getInt(data, "permission"), JsonUtils.getInt(data, "slevelpower"));
                        }

                    }
                })
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        ChatInfo info = new ChatInfo();
                        info.cmdid = JsonUtils.getString(json, "cmdid");
                        info.fromname = JsonUtils.getString(json, "nickname");
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        // Each login response adds two rows in order: first this fixed system tip,
                        // then the login message itself.
                        ChatInfo tips = new ChatInfo();
                        tips.cmdid = "notetips";
                        tips.tips = "系统消息：我们提倡绿色文明直播，封面和直播内容含色情、暴力血腥、消极反动以及其他国家明令禁止内容等都将会被封停账号，超管24小时在线巡查哦！";
                        showChatMessage(tips);
                        showChatMessage(chatInfo);
                    }
                });

        //粉丝等级
        ChatConnection.getInstance().messagesOfCmd("notefanslevel")
                .filter(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject json) throws Exception {
                        // Only messages that carry data are turned into fan-level rows.
                        return json.has("data");
                    }
                })
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        // The command id comes from the outer message, while all user fields come
                        // from the nested data object.
                        JsonObject data = JsonUtils.getJsonObject(json, "data");
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.cmdid = JsonUtils.getString(json, "cmdid");
                        chatInfo.guard = JsonUtils.getInt(data, "guard");
                        chatInfo.ams = JsonUtils.getString(data, "ams");
                        chatInfo.level = JsonUtils.getInt(data, "fanslevel");
                        chatInfo.pos =JsonUtils.getInt(data, "pos");
                        chatInfo.slevel = JsonUtils.getInt(data, "slevel");
                        chatInfo.vlevel = JsonUtils.getInt(data, "vlevel");
                        chatInfo.fromname = JsonUtils.getString(data, "fansname");

                        return chatInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);
                    }
                });
        //跑车
        ChatConnection.getInstance().messagesOfCmd("Car.Display")
                .filter(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject json) throws Exception {
                        return json.has("data");
                    }
                })
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        JsonObject data = JsonUtils.getJsonObject(json, "data");
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.cmdid = JsonUtils.getString(json, "cmdid");
                        chatInfo.fromname = JsonUtils.getString(data, "nickname");
                        chatInfo.carAction = JsonUtils.getString(data, "inaction");
                        chatInfo.carName = JsonUtils.getString(data, "name");
                        // The car image URL is host and image joined with no separator.
                        chatInfo.carImg = JsonUtils.getString(data, "host") + JsonUtils.getString(data, "image");
                        return chatInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);
                    }
                });
        //礼物
        ChatConnection.getInstance().messagesOfCmd("Gift.Display")
                .filter(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject json) throws Exception {
                        // Gift messages without data are dropped before parsing, so they add
                        // neither a row nor income.
                        return json.has("data");
                    }
                })
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        JsonObject data = JsonUtils.getJsonObject(json, "data");
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.cmdid = JsonUtils.getString(json, "cmdid");
                        chatInfo.guard = JsonUtils.getInt(data, "guard");
                        chatInfo.ams = JsonUtils.getString(data, "ams");
                        chatInfo.fms = JsonUtils.getString(data, "fms");
                        chatInfo.level = JsonUtils.getInt(data, "level");
                        chatInfo.vlevel = JsonUtils.getInt(data, "vlevel");
                        chatInfo.pos =JsonUtils.getInt(data, "pos");
                        chatInfo.slevel = JsonUtils.getInt(data, "slevel");
                        chatInfo.permission = JsonUtils.getInt(data, "perm");
                        chatInfo.slevelpower = JsonUtils.getInt(data, "slevelpower");
                        chatInfo.ava = JsonUtils.getString(data, "ava");

                        chatInfo.fromid = JsonUtils.getInt(data, "gid");
                        chatInfo.fromuid = JsonUtils.getInt(data, "uid");
                        chatInfo.fromname = JsonUtils.getString(data, "nickname");
                        chatInfo.ip = JsonUtils.getString(data, "ip");
                        chatInfo.type = JsonUtils.getInt(data, "type");
                        chatInfo.combo = JsonUtils.getInt(data, "combo");
                        chatInfo.combotime = JsonUtils.getInt(data, "combotime");

                        // The gift id names the gift definition, which is looked up in the local
                        // gift box below.
                        chatInfo.giftId = JsonUtils.getInt(data, "pid");
                        chatInfo.count = JsonUtils.getInt(data, "count");

                        // Name, icon and income come only from a gift found in the local box; an
                        // unknown id keeps giftname and icon unset and adds no income.
                        GiftInfo giftInfo = giftBox.query().equal(GiftInfo_.id, chatInfo.giftId).build().findFirst();
                        if (giftInfo != null) {
                            chatInfo.giftname = giftInfo.getName();
                            chatInfo.icon = giftInfo.getMobileImg();
                            // Income is price times count halved with integer division; e.g. price
                            // 10 and count 3 give 30/2=15, and price 1 with count 1 gives 0.
                            statistics.addIncome(giftInfo.getPrice() * chatInfo.count / 2);
                        }
                        return chatInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);
                        enqueueGiftMessage(chatInfo);
                    }
                });

        //道具礼物，按礼物消息显示
        ChatConnection.getInstance().messagesOfCmd("Prop.Display")
                .filter(new Predicate<JsonObject>() {
                    @Override
                    public boolean test(JsonObject json) throws Exception {
                        // Prop messages need both data and gift, since the name, icon and price
                        // come from the gift object.
                        return json.has("data") && json.has("gift");
                    }
                })
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        JsonObject data = JsonUtils.getJsonObject(json, "data");
                        JsonObject gift = JsonUtils.getJsonObject(json, "gift");

                        ChatInfo chatInfo = new ChatInfo();
                        // The cmdid is fixed to Gift.Display so the chat adapter shows prop gifts
                        // like normal gifts.
                        chatInfo.cmdid = "Gift.Display";

                        chatInfo.guard = JsonUtils.getInt(data, "guard");
                        chatInfo.ams = JsonUtils.getString(data, "ams");
                        chatInfo.fms = JsonUtils.getString(data, "fms");
                        chatInfo.level = JsonUtils.getInt(data, "level");
                        chatInfo.vlevel = JsonUtils.getInt(data, "vlevel");
                        chatInfo.pos =JsonUtils.getInt(data, "pos");
                        chatInfo.slevel = JsonUtils.getInt(data, "slevel");
                        chatInfo.permission = JsonUtils.getInt(data, "perm");
                        chatInfo.slevelpower = JsonUtils.getInt(data, "slevelpower");
                        chatInfo.ava = JsonUtils.getString(data, "ava");

                        chatInfo.fromid = JsonUtils.getInt(data, "gid");
                        chatInfo.fromuid = JsonUtils.getInt(data, "uid");
                        chatInfo.fromname = JsonUtils.getString(data, "nickname");
                        chatInfo.ip = JsonUtils.getString(data, "ip");
                        chatInfo.type = JsonUtils.getInt(data, "type");
                        chatInfo.combo = JsonUtils.getInt(data, "combo");
                        chatInfo.combotime = JsonUtils.getInt(data, "combotime");

                        chatInfo.giftId = JsonUtils.getInt(data, "pid");
                        chatInfo.count = JsonUtils.getInt(data, "count");

                        chatInfo.giftname = JsonUtils.getString(gift, "name");
                        // The icon URL is host and mobileDefaultImg joined with no separator.
                        chatInfo.icon = JsonUtils.getString(gift, "host") + JsonUtils.getString(gift, "mobileDefaultImg");
                        chatInfo.price = JsonUtils.getInt(gift, "price");

                        // Uses the price from the message rather than the local gift box, with the
                        // same halving as normal gifts: e.g. 7×3/2=10.
                        statistics.addIncome(chatInfo.price * chatInfo.count / 2);
                        return chatInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);
                        enqueueGiftMessage(chatInfo);
                    }
                });

        //聊天，发给当前用户的私信以通知弹框显示
        ChatConnection.getInstance().messagesOf(new String[]{"chatmessage", "thirdchatmsg"}).filter(new Predicate<JsonObject>() {
            @Override
            public boolean test(JsonObject jsonObject) throws Exception {
                // A toid of 0 marks a public message, which passes on to the chat list.
                int toId = JsonUtils.getInt(jsonObject, "toid");
                if (toId == 0) {
                    return true;
                }
                // A message addressed to this connection's gid becomes a notice dialog instead of
                // a chat row; with no server info yet, it is dropped.
                if (ChatConnection.getInstance().getServerInfo() != null && toId == ChatConnection.getInstance().getServerInfo().getGid()) {
                    final String content = JsonUtils.getString(jsonObject, "content");
                    final int permission = JsonUtils.getInt(jsonObject, "permission");
                    // The filter runs before observeOn, so the dialog is posted to the UI thread
                    // explicitly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoticeDialog(content, permission);
                        }
                    });
                }
                // Messages addressed to this gid, and those addressed to any other nonzero id,
                // never reach the chat list.
                return false;
            }
        }).map(new Function<JsonObject, ChatInfo>() {
            @Override
            public ChatInfo apply(JsonObject json) throws Exception {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.cmdid = JsonUtils.getString(json, "cmdid");

                chatInfo.guard = JsonUtils.getInt(json, "guard");
                chatInfo.ams = JsonUtils.getString(json, "ams");
                chatInfo.fms = JsonUtils.getString(json, "fms");
                chatInfo.level = JsonUtils.getInt(json, "level");
                chatInfo.pos = JsonUtils.getInt(json, "pos");
                chatInfo.slevel = JsonUtils.getInt(json, "slevel");
                chatInfo.permission = JsonUtils.getInt(json, "permission");
                chatInfo.slevelpower = JsonUtils.getInt(json, "slevelpower");
                chatInfo.vlevel = JsonUtils.getInt(json, "vlevel");

                // Unlike gift messages, chat fields are read from the top-level message and not
                // from a data object.
                chatInfo.fromid = JsonUtils.getInt(json, "fromid");
                chatInfo.fromuid = JsonUtils.getInt(json, "fromuid");
                chatInfo.fromname = JsonUtils.getString(json, "fromname");
                chatInfo.ip = JsonUtils.getString(json, "ip");
                chatInfo.content = JsonUtils.getString(json, "content");
                return chatInfo;
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(lifecycle())
        .subscribe(new ApiSubscriber() {
            @Override
            public void onNext(Object o) {
                handleChatInfo((ChatInfo) o);
            }

            public void handleChatInfo(ChatInfo chatInfo) {
                showChatMessage(chatInfo);

            }
        });


        //timegiftbro 消息
        ChatConnection.getInstance().messagesOfCmd("timegiftbro")
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.cmdid = JsonUtils.getString(json, "cmdid");

                        // The sender's name comes from the name field; unit, cnt and gname are
                        // kept for the adapter to format.
                        chatInfo.fromname = JsonUtils.getString(json, "name");
                        chatInfo.unit = JsonUtils.getString(json, "unit");
                        chatInfo.cnt = JsonUtils.getInt(json, "cnt");
                        chatInfo.gname = JsonUtils.getString(json, "gname");
                        return chatInfo;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);

                    }
                });
        //聊天状态提示
        ChatConnection.getInstance().messagesOf(new String[]{"chatState", "signmsg"})
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.cmdid = JsonUtils.getString(json, "cmdid");
                        // Both chatState and signmsg put their content into tips, so they show as
                        // tip rows.
                        chatInfo.tips = JsonUtils.getString(json, "content");
                        return chatInfo;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);
                    }
                });

        //提示消息
        ChatConnection.getInstance().messagesOfCmd("notetips")
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.cmdid = JsonUtils.getString(json, "cmdid");
                        // Server tips use the tips field, matching the tip row that the login
                        // handler builds locally.
                        chatInfo.tips = JsonUtils.getString(json, "tips");
                        return chatInfo;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);
                    }
                });
        //禁言提示
        ChatConnection.getInstance().messagesOfCmd("blockusernotify")
                .map(new Function<JsonObject, ChatInfo>() {
                    @Override
                    public ChatInfo apply(JsonObject json) throws Exception {
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.cmdid = JsonUtils.getString(json, "cmdid");

                            // The action, message and both names are stored raw; this handler
                            // produces a chat row and no toast.
                            chatInfo.action = JsonUtils.getInt(json,"action");
                            chatInfo.msg = JsonUtils.getString(json,"msg");
                            chatInfo.blockname = JsonUtils.getString(json,"blockname");
                            chatInfo.operatename = JsonUtils.getString(json,"operatename");

                        return chatInfo;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleChatInfo((ChatInfo) o);
                    }

                    public void handleChatInfo(ChatInfo chatInfo) {
                        showChatMessage(chatInfo);
                    }
                });
        //禁言结果
        ChatConnection.getInstance().messagesOfCmd("blockuser")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleBlockUser((JsonObject)o);
                    }

                    public void handleBlockUser(JsonObject js) {
                        String msg = null;
                        // A result of 0 means success, and the action then picks the text: 1 for
                        // muted and 0 for unmuted. Any other action leaves msg null, so no toast
                        // appears. A missing result counts as -1 and shows the server's msg.
                        if(JsonUtils.getIntOrDefault(js,"result",-1) == 0 ){
                            int type = JsonUtils.getIntOrDefault(js,"action",-1);
                            if(type == 1){
                                msg = "禁言成功";
                            }else if(type == 0 ){
                                msg = "解禁成功";
                            }
                        }else {
                            msg = JsonUtils.getString(js,"msg");
                        }
                        // An empty or absent server msg shows no toast.
                        if(!TextUtils.isEmpty(msg))
                            showToast(msg);
                    }
                });

        //设置房管结果
        ChatConnection.getInstance().messagesOfCmd("setadminrespbyuid")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleSetAdmin((JsonObject)o);
                    }

                    public void handleSetAdmin(JsonObject js) {
                        String msg = null;
                        // A code of 0 shows the success text; any other code, or a missing one
                        // (-1), shows the server's msg if it is present.
                        if(JsonUtils.getIntOrDefault(js,"code",-1) == 0 ){
                                msg = "设置房管成功";
                        }else {
                            msg = JsonUtils.getString(js,"msg");
                        }
                        if(!TextUtils.isEmpty(msg))
                            showToast(msg);
                    }
                });
    }

    //显示聊天消息
    public void showChatMessage(ChatInfo chatInfo) {
        // Rows are added to the main list first, then mirrored into the second list and the
        // subject.
        chatAdapter.addItem(chatInfo);
        if (secondChatAdapter != null) {
            secondChatAdapter.addItem(chatInfo);
        }
        if (messageSubject != null) {
            messageSubject.onNext(chatInfo);
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mChatListView.getLayoutManager();
        // A result of -1 means nothing is laid out yet, and that case scrolls.
        int last = layoutManager.findLastVisibleItemPosition();
        //不在底部时显示未读数，否则滑动到最新消息
        if (last != -1 && last < chatAdapter.getData().size() - 1 - 2) {
            unreadCount++;
            // Counts above 99 show as "99+"; the counter itself keeps increasing.
            if (unreadCount > 99) {
                mNewMessageNumberView.setText("99+");
            } else {
                mNewMessageNumberView.setText(String.valueOf(unreadCount));
            }
            mNewMessageNumberView.setVisibility(View.VISIBLE);
        } else {
            // Within two rows of the bottom the list follows new rows; e.g. with 20 rows a last
            // visible row of 17 scrolls, while 16 (16 < 17) shows the badge instead.
            mChatListView.smoothScrollToPosition(chatAdapter.getData().size() - 1);
        }
    }

    //能连击的礼物插到队首，否则替换队列中同一用户同一礼物的较小连击，或排到队尾
    private void enqueueGiftMessage(ChatInfo chatInfo) {
        // A gift that can merge into a visible banner goes to the front so it is applied on the
        // next processGiftQueue call.
        if (upGiftWrapper.canCombine(chatInfo) || downGiftWrapper.canCombine(chatInfo)) {
            pendingGifts.add(0, chatInfo);
        } else {
            // Scans from the tail for the newest queued gift from the same user with the same gift
            // id. Example: the queue holds [A(uid 5, gift 2, combo 3), B] and a new message has
            // uid 5, gift 2, combo 4. The scan skips B, finds A at index 0, and since 3 < 4
            // replaces it in place.
            int queueSize = pendingGifts.size();
            int targetIndex = -1;
            while (queueSize > 0) {
                ChatInfo other = pendingGifts.get(queueSize - 1);
                if (other.fromuid == chatInfo.fromuid && other.giftId == chatInfo.giftId) {
                    // A match with an equal or higher combo stops the scan without a target, so
                    // the new message is appended.
                    if (other.combo < chatInfo.combo) {
                        targetIndex = queueSize - 1;
                    }
                    break;
                }
                queueSize--;
            }
            if (targetIndex != -1) {
                pendingGifts.set(targetIndex, chatInfo);
            } else {
                pendingGifts.add(chatInfo);
            }
        }
        // Each enqueue triggers one attempt; a gift that cannot be placed now waits until a banner
        // slides out.
        processGiftQueue();
    }

    /**
     * Looks only at the head and places at most one gift per call. It prefers merging into the
     * upper banner, then the lower, then an idle upper banner, then an idle lower one. If both
     * banners are busy with other gifts the head stays queued.
     */
    private void processGiftQueue() {
        int queueSize = pendingGifts.size();
        if (queueSize > 0) {
            ChatInfo giftInfo = pendingGifts.get(0);
            if (upGiftWrapper.canCombine(giftInfo)) {
                upGiftWrapper.update(giftInfo);
                pendingGifts.remove(0);
            } else if (downGiftWrapper.canCombine(giftInfo)) {
                downGiftWrapper.update(giftInfo);
                pendingGifts.remove(0);
            } else if (!upGiftWrapper.isVisible()) {
                upGiftWrapper.show(giftInfo);
                pendingGifts.remove(0);
            } else if (!downGiftWrapper.isVisible()) {
                downGiftWrapper.show(giftInfo);
                pendingGifts.remove(0);
            }
        }
    }

    /**
     * Drives one gift banner: show fills and slides it in, update bumps the combo, and a 3-second
     * timer slides it out and pulls the next queued gift.
     */
    class GiftViewWrapper {
        @BindView(R.id.fi_from_avatar) FrescoImage mFromAvatarView;
        @BindView(R.id.tv_from_name) TextView mFromNameView;
        @BindView(R.id.tv_gift_name) TextView mGiftNameView;
        @BindView(R.id.fi_gift_cover) FrescoImage mGiftCoverView;
        @BindView(R.id.stv_gift_count) StrokeTextView mGiftCountView;

        private View rootView;
        /**
         * The gift that show filled the banner with, and null while the banner is idle; update
         * does not replace it.
         */
        private ChatInfo currentInfo;
        private Interpolator interpolator = new FastOutSlowInInterpolator();
        /**
         * A single Runnable instance, so removeCallbacks can cancel the pending hide before it is
         * re-posted.
         */
        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                slideOut();
            }
        };

        /**
         * Binds the child fields through the generated binding before rootView is stored.
         */
        GiftViewWrapper(View rootView) {
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
        }

        boolean isVisible() {
            return rootView.getVisibility() == View.VISIBLE;
        }

        /**
         * Merging needs the banner visible, the same user and gift, and a combo strictly higher
         * than the shown one; since update leaves currentInfo as it is, the comparison is against
         * the combo from show. Example: with combo 3 shown, combo 4 merges but combo 3 does not.
         */
        boolean canCombine(ChatInfo giftInfo) {
            return isVisible() && currentInfo != null && currentInfo.fromuid == giftInfo.fromuid && currentInfo.giftId == giftInfo.giftId && currentInfo.combo < giftInfo.combo;
        }

        void update(ChatInfo giftInfo) {
            // Cancels the pending hide so that only the timer posted below remains.
            rootView.removeCallbacks(hideRunnable);

            mGiftCountView.setText(String.format(Locale.getDefault(), "x %d", giftInfo.combo));
            animateCountPulse();

            // Each update restarts the 3-second timer, so combos at 0 s and 2 s keep the banner up
            // until 5 s.
            rootView.postDelayed(hideRunnable, 3000);
        }

        void show(ChatInfo giftInfo) {
            currentInfo = giftInfo;

            mFromNameView.setText(giftInfo.fromname);
            mFromAvatarView.setImageURI(AvatarUrl.buildAvatarUrl(giftInfo.ava, String.valueOf(giftInfo.fromuid)));
            // Uses the default-locale String.format overload; the gift name comes from the local
            // box or the prop message.
            mGiftNameView.setText(String.format("送出 %s", giftInfo.giftname));
            mGiftCoverView.setImageURI(giftInfo.icon);
            mGiftCountView.setText(String.format(Locale.getDefault(), "x %d", giftInfo.combo));

            slideIn();

            // show is reached only while the banner is hidden, and hiding happens at the end of
            // the timer's slide-out, so no earlier hide timer is pending here.
            rootView.postDelayed(hideRunnable, 3000);
        }

        /**
         * Grows the count to 1.2× in 150 ms and shrinks it back in another 150 ms.
         */
        private void animateCountPulse() {
            ViewCompat.animate(mGiftCountView).cancel();
            // Cancelling and resetting the scale makes a pulse that starts mid-animation begin
            // from rest, so fast combos do not stack their growth.
            mGiftCountView.setScaleX(1.0f);
            mGiftCountView.setScaleY(1.0f);
            ViewCompat.animate(mGiftCountView).setInterpolator(interpolator)
                    .setDuration(150)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(mGiftCountView).setInterpolator(interpolator)
                                    .setDuration(150)
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .start();
                        }
                    })
                    .start();
        }

        /**
         * Fades in from the left while sliding right by the banner's width, over 300 ms.
         */
        private void slideIn() {
            ViewCompat.animate(rootView).cancel();
            rootView.setAlpha(0.0f);
            // Before the first layout getWidth is 0, so the banner then only fades in without
            // sliding.
            rootView.setTranslationX(-rootView.getWidth());
            // Resets the upward offset left by the previous slideOut.
            rootView.setTranslationY(0);
            // Visibility is set before the animation starts, so isVisible reports true at once and
            // the queue will not pick this banner again.
            rootView.setVisibility(View.VISIBLE);
            ViewCompat.animate(rootView)
                    .setInterpolator(interpolator)
                    .setDuration(300)
                    .translationX(0)
                    .alpha(1.0f)
                    .start();
        }

        /**
         * Slides up by the banner's height while fading out, over 300 ms; the banner stays visible
         * until the animation ends.
         */
        private void slideOut() {
            ViewCompat.animate(rootView).cancel();
            rootView.setAlpha(1.0f);
            ViewCompat.animate(rootView)
                    .setInterpolator(interpolator)
                    .setDuration(300)
                    .translationY(-rootView.getHeight())
                    .alpha(0.0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE keeps the banner's layout space and makes isVisible false,
                            // so the queue can use it again.
                            rootView.setVisibility(View.INVISIBLE);
                            // currentInfo is cleared before processGiftQueue so that canCombine
                            // fails for this banner and it is filled through show.
                            currentInfo = null;
                            // Called from the end action on the main thread; this is how gifts
                            // that waited in the queue get shown.
                            processGiftQueue();
                        }
                    })
                    .start();
        }
    }

    /**
     * Shown for chat messages addressed to this connection's gid; the sender's permission picks
     * the title.
     */
    private void showNoticeDialog(String content, int permission) {
        String title = "通知";
        // Only 10, 30 and 40 have their own titles; any other permission keeps the generic notice
        // title.
        switch (permission) {
            case 10:
                title = "房管通知";
                break;
            case 30:
                title = "主播通知";
                break;
            case 40:
                title = "超管通知";
                break;
        }
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Back goes through the same close confirmation as the close button, so back never leaves the
     * live directly.
     */
    @Override
    public void onBackPressed() {
        onCloseClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subclass hook called for each login response, before the session permission update and on
     * the thread that delivered the message.
     */
    abstract protected void onLoginSuccess();
}
