/*
 * Drives the screen where a streamer sets a room title, game category, screen orientation and
 * resolution before going live, while concrete subclasses supply the layout, presenter, data and
 * the room launch. Orientation and resolution are kept in the settings prefs and reloaded on every
 * resume. Title and category come from the server room info and are then edited locally. Starting
 * a stream checks the permission, validates the fields, sends the room info to the server,
 * requests the publish address, and only then hands a bundle to startLiveRoom. onResume also swaps
 * to the other subclass when the stored live style does not match this one.
 */
package com.ralvalor.live.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.component.ComponentRegistry;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.FrescoImage;
import com.umeng.analytics.MobclickAgent;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.activity.SelectGameCategoryActivity;
import com.ralvalor.basic.bean.GameCategory;
import com.ralvalor.basic.bean.GameCategory_;
import com.ralvalor.basic.bean.UserInfo;
import com.ralvalor.basic.event.EventMarker;
import com.ralvalor.basic.room.RoomView;
import com.ralvalor.basic.share.ShareDialog;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.basic.util.ApiUrls;
import com.ralvalor.basic.util.AppExitNotifier;
import com.ralvalor.basic.util.BoxStoreHolder;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.LiveRoomInfo;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 主播工具设置界面：房间标题、游戏分类、横竖屏、分辨率
 */

public abstract class BaseLiveSettingsActivity extends BasicBusinessActivity {

    /**
     * Passed to requestPermissions in checkRecordPermission and matched again in
     * onRequestPermissionsResult.
     */
    public static final int RC_LIVE_PERMISSION = 1001;

    LiveDataManager liveManager;

    Prefs preferences;
    /**
     * Null until the room-info request in initListeners delivers; sharing, the avatar click and
     * the stream start all return early while it is null.
     */
    LiveRoomInfo liveRoomInfo;

    /**
     * Mirrors the orientation radio group and the live_orientation pref; only the listener and
     * restoreSettings write it.
     */
    boolean portrait = true;
    /**
     * Holds the stored live_resolution value as read, while the radio listener only ever writes
     * hd, shd or sd.
     */
    String resolution;
    /**
     * -1 means no category has been picked yet; startLive refuses to go on until the room info or
     * the category picker sets a real id.
     */
    private int gameId = -1;

    @BindView(R.id.fl_avatar)
    FrescoImage flAvatar;
    @BindView(R.id.et_live_title)
    EditText etLiveTitle;
    @BindView(R.id.tv_live_category)
    TextView tvLiveCategory;

    @BindView(R.id.rb_portrait)
    RadioButton rbPortrait;
    @BindView(R.id.rb_landscape)
    RadioButton rbLandscape;
    @BindView(R.id.rg_screen_orientation)
    RadioGroup rgScreenOrientation;

    @BindView(R.id.rb_shd)
    RadioButton rbShd;
    @BindView(R.id.rb_hd)
    RadioButton rbHd;
    @BindView(R.id.rb_sd)
    RadioButton rbSd;
    @BindView(R.id.rg_resolution)
    RadioGroup rgResolution;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must come before initListeners, which reads the bound views and attaches
        // listeners to them. liveManager is set before it because initListeners subscribes to it.
        ButterKnife.bind(this);
        liveManager = LiveDataManager.getInstance();


        // The base listeners are set before the subclass hooks run, and the hooks run in this
        // order.
        initListeners();
        initPresenter();
        initData();
        // Registers the activity so that onRefreshAvatar receives events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        ComponentRegistry.getComponent(RoomView.class).checkUpdate(lifecycle(), this);
    }

    /**
     * Loads the room info asynchronously, sets the avatar, restores the prefs-backed choices, then
     * attaches the title length guard and the two radio listeners that save each change.
     */
    private void initListeners() {
        //房间标题
        liveManager.getLiveRoomInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object data) {
                        bindRoomInfo((LiveRoomInfo) data);
                    }

                    // Runs on the main thread because of observeOn, so it can write the views
                    // directly; it also seeds gameId, so a user who keeps the server category can
                    // start without picking one.
                    private void bindRoomInfo(LiveRoomInfo roomInfo) {
                        liveRoomInfo = roomInfo;
                        etLiveTitle.setText(roomInfo.getTitle());
                        tvLiveCategory.setText(roomInfo.getGameName());
                        gameId = roomInfo.getGameId();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

        //头像
        SessionManager sessionManager = SessionManager.getInstance();
        UserInfo userInfo = sessionManager.getUserInfo();
        flAvatar.setImageURI(userInfo.getAvatar());

        //配置
        preferences = PrefsManager.getSettings();

        // Runs before the radio listeners below are attached, so checking the stored choices here
        // does not write them back to preferences.
        restoreSettings();


        etLiveTitle.addTextChangedListener(new TextWatcher() {
            // Captured in beforeTextChanged and measured in afterTextChanged.
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etLiveTitle.getSelectionStart();
                selectionEnd = etLiveTitle.getSelectionEnd();
                // Above 30 characters it warns through the navigation title and deletes from one
                // character before the cursor to the selection end. Example: with the cursor at 31
                // after a 31st character is typed at the end, index 30, the character just typed,
                // is removed.
                if (text.length() > 30) {
                    setNavigationTitle(getString(R.string.title_too_long));
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    etLiveTitle.setText(s);
                    etLiveTitle.setSelection(tempSelection);
                }
            }
        });

        rgScreenOrientation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_landscape counts as portrait, and the choice is saved under
                // live_orientation at once.
                if (checkedId == R.id.rb_landscape) {
                    portrait = false;
                } else {
                    portrait = true;
                }
                preferences.setBoolean("live_orientation", portrait);
            }
        });

        rgResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any id other than rb_hd or rb_shd maps to sd, and the value is saved under
                // live_resolution at once.
                if (checkedId == R.id.rb_hd) {
                    resolution = "hd";
                } else if (checkedId == R.id.rb_shd) {
                    resolution = "shd";
                } else {
                    resolution = "sd";
                }
                preferences.setString("live_resolution", resolution);
            }
        });

    }

    /**
     * Inflated in onCreate; the layout must contain every id bound here.
     */
    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initData();

    /**
     * 恢复屏幕方向、分辨率设置
     */
    private void restoreSettings() {
        portrait = preferences.getBoolean("live_orientation", true);
        if (portrait) {
            rbPortrait.setChecked(true);
        } else {
            rbLandscape.setChecked(true);
        }

        // Defaults to hd when nothing is stored. The comparison ignores case, and any other stored
        // value checks sd.
        resolution = preferences.getString("live_resolution", "hd");
        if (resolution.equalsIgnoreCase("hd")) {
            rbHd.setChecked(true);
        } else if (resolution.equalsIgnoreCase("shd")) {
            rbShd.setChecked(true);
        } else {
            rbSd.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A live style of 1 pairs with GameLiveSettingsActivity and any other value with
        // OutdoorLiveSettingsActivity; when this instance is the other one, it finishes and starts
        // the matching screen. Example: style 2 stored while the game screen is open starts the
        // outdoor screen.
        int style = preferences.getInt("live_style_Integer", 1);
        if (style == 1) {
            if (this instanceof OutdoorLiveSettingsActivity) {
                finish();
                GameLiveSettingsActivity.start(this);
            }
        } else {
            if (this instanceof GameLiveSettingsActivity) {
                finish();
                OutdoorLiveSettingsActivity.start(this);
            }
        }

        // Re-reads the prefs on every resume, so the radio groups match whatever the prefs hold at
        // that moment.
        restoreSettings();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is the request code used in onGameCategoryClick.
        if (resultCode == RESULT_OK && requestCode == 1004) {
            // Replaces the shown category and gameId with the picker's choice; besides the room
            // info, this is the only path that sets gameId.
            GameCategory gameCategory = data.getParcelableExtra("selectGameCategory");
            tvLiveCategory.setText(gameCategory.getName());
            gameId = gameCategory.getId();
        }
    }

    @OnClick(R.id.btn_share)
    public void onShowShareDialog() {
        // Does nothing until the room info has arrived.
        if (liveRoomInfo == null) {
            return;
        }
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_main_share", null);
        ShareDialog shareDialog = new ShareDialog(this);
        // The title is formatted with the nickname and the content with the room title; the link
        // is the website base URL followed by the room path.
        final String title = String.format(getResources().getString(R.string.default_share_title), liveRoomInfo.getNickname());
        final String content = String.format(getResources().getString(R.string.default_share_content), liveRoomInfo.getTitle());
        final String url = String.format("%s%s", ApiUrls.getWebsiteUrl(), liveRoomInfo.getRoomUrl());
        shareDialog.showShare(title, content, url);
    }

    @OnClick(R.id.btn_start_live)
    public void onStartLiveClick() {
        // When the permission is missing, this only sends the request; startLive then runs from
        // onRequestPermissionsResult once it is granted.
        if (checkRecordPermission()) {
            startLive();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is empty when the request was interrupted; nothing happens then
        if (requestCode == RC_LIVE_PERMISSION && grantResults.length > 0) {
            // Only the first result is checked, since checkRecordPermission asks for RECORD_AUDIO
            // alone; a denial shows a dialog that leads to the system app settings.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLive();
            } else {
                showPermissionRationale(getString(R.string.record_audio_rationale), requestCode);
            }
        }
    }

    public boolean checkRecordPermission() {
        // Below Android M, permissions are granted at install, so this returns true without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.RECORD_AUDIO};
                requestPermissions(perms, RC_LIVE_PERMISSION);
                return false;
            }
        }
        return true;
    }

    public void startLive() {
        // A validation failure is shown in the navigation title and stops the start.
        if (TextUtils.isEmpty(etLiveTitle.getText())) {
            setNavigationTitle("请填写标题！");
            return;
        }
        if (gameId == -1) {
            setNavigationTitle("请选择分类！");
            return;
        }

        // Stays 1 unless the stored live style is 2 and portrait is chosen. Example: style 2 with
        // landscape sends 1, style 2 with portrait sends 2, and style 1 sends 1 either way.
        int liveStyle = 1; // 是否竖播
        if (preferences.getInt("live_style_Integer", 1) == 2) {
            if (portrait) {
                liveStyle = 2;
            }
        }
        // Starting takes two steps: the server first receives the title, category and style,
        // and the publish address is fetched only after that succeeds.
        liveManager.editLiveInfo(etLiveTitle.getText().toString(), gameId, liveStyle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onNext(Object data) {
                        handleStartResult((JSONObject) data);
                    }

                    // Lets the base subscriber handle the result first, then requests the publish
                    // address, so startStreaming is reached only after the edit succeeds.
                    public void handleStartResult(JSONObject data) {
                        super.onNext(data);
                        startStreaming();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only ApiException messages are shown; other errors are left to the base
                        // subscriber.
                        if (e instanceof ApiException) {
                            setNavigationTitle(e.getMessage());
                        }
                    }
                });

    }

    private void startStreaming() {
        // Asks for a landscape address when rb_landscape is checked.
        liveManager.getPublishAddress(rbLandscape.isChecked())
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onSubscribe((Disposable) o);
                    }

                    // doOnSubscribe sits above subscribeOn(io), so this callback runs on an io
                    // thread and must post the dialog to the UI thread.
                    public void onSubscribe(Disposable d) throws Exception {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog("开播中...");
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .doAfterTerminate(new Action() {
                    // Placed after observeOn, so the dismissal runs on the main thread after
                    // either success or error.
                    @Override
                    public void run() throws Exception {
                        dismissProgressDialog();
                    }
                })
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onNext(Object data) {
                        onStreamUrl((String) data);
                    }

                    public void onStreamUrl(final String url) {
                        Log.v("zhangsan", "服务端给的流地址");
                        //保存分类信息
                        Box<GameCategory> categoryBox = BoxStoreHolder.getBoxStore()
                                .boxFor(GameCategory.class);
                        GameCategory lastCategory = new GameCategory(0, gameId, tvLiveCategory.getText().toString(), "");
                        // When a category with this id is already stored, its store id is copied
                        // over before the put; in either case the timestamp is set to now before
                        // saving.
                        GameCategory storedCategory = categoryBox.query()
                                .equal(GameCategory_.id, lastCategory.getId())
                                .build()
                                .findFirst();
                        if (storedCategory != null) {
                            lastCategory.setStoreId(storedCategory.getStoreId());
                        }
                        lastCategory.setTimstamp(System.currentTimeMillis());
                        categoryBox.put(lastCategory);
                        // The category is saved before these checks, so it is kept even when the
                        // room does not start.
                        if (liveRoomInfo == null) {
                            return;
                        }
                        // The address must contain a $: the part before the first $ becomes rtmp
                        // and the part after it becomes isLM. Example: abc$1 gives rtmp abc and
                        // isLM 1, while an address without $ starts nothing.
                        if (!url.contains("$")) return;
                        final String rtmp = url.split("\\$")[0];
                        final String isLM = url.split("\\$")[1];
                        Map<String, Object> params = new HashMap<>();
                        params.put("resolution", resolution);
                        params.put("isPortrait", rbPortrait.isChecked());
                        AnalyticsUtil.trackLiveEvent("app_livetool_user_count_startlive", params);
                        // The bundle carries the orientation, resolution, both address parts and
                        // the room info to the subclass through startLiveRoom.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isPortrait", rbPortrait.isChecked());
                        bundle.putString("resolution", resolution);
                        bundle.putString("rtmp", rtmp);
                        Log.v("zhangsan", "服务端给的流地址qq");
                        bundle.putString("isLM", isLM);
                        bundle.putParcelable("liveRoomInfo", liveRoomInfo);
                        startLiveRoom(bundle);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Unlike the edit step, this shows the message of any error.
                        setNavigationTitle(e.getMessage());
                    }
                });

    }

    /**
     * Subclasses open the live room with the bundle built in startStreaming.
     */
    public abstract void startLiveRoom(Bundle bundle);

    /**
     * Does nothing while finishing. Each call dismisses the dialog showing and replaces
     * progressDialog with a new dialog.
     */
    public void showProgressDialog(String message) {
        if (!isFinishing()) {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(message);
            progressDialog.setCancelable(false);

            progressDialog.show();
        }
    }

    /**
     * Skipped while finishing. The field is cleared only after dismissing a dialog that is showing
     * and attached to a window.
     */
    public void dismissProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Main thread mode lets the avatar view be updated whatever thread posted the event; any
     * EventMarker reloads the avatar from the session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshAvatar(EventMarker refreshAvatar) {
        SessionManager sessionManager = SessionManager.getInstance();
        UserInfo userInfo = sessionManager.getUserInfo();
        flAvatar.setImageURI(userInfo.getAvatar());
    }

    @OnClick(R.id.tv_live_category)
    public void onGameCategoryClick() {
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_main_gameclass", null);
        Intent intent = new Intent();
        intent.setClass(this, SelectGameCategoryActivity.class);
        intent.putExtra("lastGameCategoryId", gameId);
        // The picker receives the current gameId and a type of 0 when the live style is 1,
        // otherwise 1; its choice comes back through onActivityResult.
        intent.putExtra("type", preferences.getInt("live_style_Integer", 1) == 1 ? 0 : 1);
        startActivityForResult(intent, 1004);
    }

    @OnClick(R.id.tv_message)
    public void onMessageClick() {
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_main_message", null);
        ComponentRegistry.getComponent(RoomView.class).openLetters(this);
    }

    @OnClick(R.id.tv_help)
    public void onHelpCenterClick() {
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_main_help", null);
        ComponentRegistry.getComponent(RoomView.class).openHelpCenter(this);
    }

    @OnClick(R.id.fl_avatar)
    public void onAvatarClick() {
        // The profile needs the room info, so clicks that come before it arrives are ignored.
        if (liveRoomInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("liveRoomInfo", liveRoomInfo);
        ComponentRegistry.getComponent(RoomView.class).openProfile(this, bundle);
    }

    @OnClick(R.id.tv_settings)
    public void onSettingsClick() {
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_main_set", null);
        ComponentRegistry.getComponent(RoomView.class).openSettings(this);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick settings or cancel; settings opens the
     * system app manager through openAppSettings.
     */
    public void showPermissionRationale(String message, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(R.string.base_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到系统应用管理页面
                        openAppSettings();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        // Starts the settings component in a new task and clears any task already there.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen directly. Only the confirm button ends the session: it
        // tells the analytics agent that the process is ending, then calls notifyExit(true).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出主播工具")
                .setMessage("确定退出主播工具？")
                .setPositiveButton(R.string.base_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MobclickAgent.onKillProcess(BaseLiveSettingsActivity.this);
                        AppExitNotifier.getInstance().notifyExit(true);
                    }
                })
                .setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
