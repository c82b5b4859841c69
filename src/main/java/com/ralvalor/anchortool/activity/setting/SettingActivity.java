/*
 * A settings screen for a live-streaming tool. It shows and edits the stream type, video quality,
 * encoding mode and location display, and offers About, network diagnosis, logout and a debug
 * toggle. Stream type, quality and encoding choices are written straight to the shared settings
 * prefs, and update() turns the stored values back into labels when the screen is created and each
 * time it resumes. The location switch stores its state locally, sends it to the server, then
 * fetches the profile to show the location. Logout and the debug toggle both call logout first and
 * act only on a successful response.
 */
package com.ralvalor.anchortool.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.AppInfo;
import com.teltaria.framework.common.SwitchState;
import com.teltaria.framework.dialog.CommonDialog;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.teltaria.framework.widgets.ItemSwitch;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.activity.AboutActivity;
import com.ralvalor.anchortool.service.LetterApi.LetterApiFactory;
import com.ralvalor.anchortool.widgets.BottomDialog;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.LoginActivity;
import com.ralvalor.basic.AccountRepository;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.adapter.HeaderFooterAdapter;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.basic.util.AppExitNotifier;
import com.ralvalor.basic.widget.ItemView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class SettingActivity extends BasicBusinessActivity {
    @BindView(R.id.setting_live_style)
    ItemView liveStyleView;
    @BindView(R.id.settings_encode_way)
    ItemView settingsEncodeWay;

    @BindView(R.id.setting_item_quality)
    ItemView liveQualityView;
    @BindView(R.id.setting_item_loc)
    ItemSwitch locationView;
    @BindView(R.id.setting_debug_mode)
    ItemSwitch debugModeView;
    @BindView(R.id.setting_item_about)
    ItemView aboutView;

    private Dialog qualityDialog;
    private BottomDialog liveStyleDialog;
    /**
     * Settings store read by update() and written by every selection handler; it must be assigned
     * before update() first runs.
     */
    Prefs preferences;
    BottomDialog encodeWayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // Binding has to happen before initViews(), because update() writes to the bound item
        // views and would otherwise hit null fields.
        ButterKnife.bind(this);
        setNavigationTitle(R.string.setting_title);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    private void initViews() {
        // The debug switch is always hidden, so onDebugChanged cannot be reached from this screen
        // as laid out.
        debugModeView.setVisibility(View.GONE);
        preferences = PrefsManager.getSettings();
        // This runs inside onCreate, and onResume calls update() again right afterwards, so on
        // first launch the labels are filled twice and, if location is on, the profile is
        // requested twice.
        update();
    }

    public void onLiveStyle(View v) {
        // The dialog and its listener are built on the first tap only and then reused, so each
        // later tap just shows it again.
        if (liveStyleDialog == null) {
            liveStyleDialog = new BottomDialog(this);
            liveStyleDialog.setData(new ArrayList<>(Arrays.asList("游戏直播", "娱乐直播")))
                    .setListener(new HeaderFooterAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Row 0 stores 1 and every other row stores 2; update() reads 1 as the
                            // first label and any other value as the second, so the two stay
                            // consistent.
                            if (position == 0) {
                                preferences.setInt("live_style_Integer", 1);
                                liveStyleView.setItemInfo("游戏直播");
                                liveStyleDialog.dismiss();
                            } else {
                                preferences.setInt("live_style_Integer", 2);
                                liveStyleView.setItemInfo("娱乐直播");
                                liveStyleDialog.dismiss();
                            }
                        }
                    });
        }
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_set_live_type", null);
        liveStyleDialog.show();
    }

    public void onQualitySelect(View v) {
        // Lazily built once; later taps reuse the same dialog and its listeners.
        if (qualityDialog != null) {
            qualityDialog.show();
            return;
        }
        qualityDialog = new CommonDialog(this);
        qualityDialog.setContentView(R.layout.dialog_quality_select);
        TextView sdTV = qualityDialog.findViewById(R.id.sd_select);
        sdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored codes "sd", "hd" and "shd" must match the cases in update(), or the
                // label will not be restored on resume.
                preferences.setString("live_resolution", "sd");
                liveQualityView.setItemInfo("标清");
                qualityDialog.dismiss();
            }
        });
        TextView hdTV = qualityDialog.findViewById(R.id.hd_select);
        hdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setString("live_resolution", "hd");
                liveQualityView.setItemInfo("高清");
                qualityDialog.dismiss();
            }
        });
        TextView shdTV = qualityDialog.findViewById(R.id.shd_select);
        shdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setString("live_resolution", "shd");
                liveQualityView.setItemInfo("超清");
                qualityDialog.dismiss();
            }
        });
        TextView cancelButton = qualityDialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityDialog.dismiss();
            }
        });
        qualityDialog.show();
    }

    public void onAbout(View v) {
        startActivity(new Intent(this, AboutActivity.class));
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_set_about", null);
    }

    /**
     * The switch's checked state is read as already toggled by the tap: checked means OPEN, which
     * shows the location, and unchecked means CLOSE, which hides it.
     */
    public void onLocationSwitch(View v) {
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_set_location", null);
        SwitchState state;
        if (locationView.isChecked()) {
            state = SwitchState.OPEN;
            locationView.showLocation();
        } else {
            state = SwitchState.CLOSE;
            locationView.hideLocation();
        }
        preferences.setInt("setting_location_show", state.getType());
        // The server gets a plain flag: 0 when the switch type is 0 and 1 for any other type,
        // whatever numbers SwitchState itself uses.
        if (state.getType() == 0) {
            saveLocationSwitch(0);
        } else {
            saveLocationSwitch(1);
        }
    }

    /**
     * Sends the flag on an IO thread and handles the result on the main thread. A successful save
     * triggers loadLocation(), which refills the location text only if the stored switch is still
     * OPEN. A failure shows the error message as a toast and leaves the local pref as already
     * written.
     */
    private void saveLocationSwitch(int locShow) {
        LetterApiFactory.create()
                .setShowLocation(locShow)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject body) {
                        loadLocation();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        showToast(t.getMessage());
                    }
                });
    }

    private void update() {
        // With no stored value the default is 1, so a fresh install shows the first stream type.
        int liveStyle = preferences.getInt("live_style_Integer", 1);
        if (liveStyle == 1) {
            liveStyleView.setItemInfo("游戏直播");
        } else {
            liveStyleView.setItemInfo("娱乐直播");
        }

        String quality = preferences.getString("live_resolution", "hd");
        // This switch has no default branch, so an unknown stored code leaves whatever label the
        // view already had.
        switch (quality) {
            case "sd":
                liveQualityView.setItemInfo("标清");
                break;
            case "hd":
                liveQualityView.setItemInfo("高清");
                break;
            case "shd":
                liveQualityView.setItemInfo("超清");
                break;
        }

        // There is no fallback value here, so what an unset key maps to depends on Prefs and
        // SwitchState.getByType.
        SwitchState switchState = SwitchState.getByType(preferences.getInt("setting_location_show"));
        locationView.setItemChecked(switchState == SwitchState.OPEN);
        if (switchState != SwitchState.OPEN) {
            locationView.hideLocation();
        } else {
            // When the switch is open, each resume starts a profile request to show the current
            // location.
            loadLocation();
        }
        aboutView.setItemInfo("v" + AppConfig.getVersionName(this));
        debugModeView.setItemChecked(AppInfo.isDebug());
        refreshEncodeWay();
    }

    private void refreshEncodeWay() {
        // A stored 1, or no value at all, shows the first encoding label; any other value, such as
        // the 2 written for row 1, shows the second.
        if (preferences.getInt("live_encode_way", 1) == 1) {
            settingsEncodeWay.setItemInfo("硬编");
        } else {
            settingsEncodeWay.setItemInfo("软编");
        }
    }

    @OnClick(R.id.settings_encode_way)
    public void onShowEncodeWayDialog() {
        if (encodeWayDialog == null) {
            encodeWayDialog = new BottomDialog(this);
            encodeWayDialog.setData(new ArrayList<>(Arrays.asList("硬编", "软编")))
                    .setListener(new HeaderFooterAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The dialog is closed before the label and pref change, so any tap
                            // closes it, including taps on rows other than 0 and 1.
                            encodeWayDialog.dismiss();
                            if (position == 0) {
                                settingsEncodeWay.setItemInfo("硬编");
                                preferences.setInt("live_encode_way", 1);
                            } else {
                                settingsEncodeWay.setItemInfo("软编");
                                preferences.setInt("live_encode_way", 2);
                            }
                        }
                    });
        }
        encodeWayDialog.show();
    }

    private void loadLocation() {
        // The uid comes from the current session and is used to fetch the profile that holds the
        // "loc" field.
        int uid = SessionManager.getInstance().getUserInfo().getUid();
        LetterApiFactory.create()
                .getProfile(uid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject body) {
                        super.onNext(body);
                        String location = body.optString("loc");
                        // The switch is checked again when the response arrives, so a location
                        // fetched just before the user turned the switch off is not shown.
                        SwitchState switchState = SwitchState.getByType(preferences.getInt("setting_location_show"));
                        if (switchState == SwitchState.OPEN) {
                            locationView.setItemLocation(location);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        showToast(t.getMessage());
                    }
                });
    }

    public void onNetworkCheck(View v) {
        startActivity(new Intent(this, NetworkConsoleActivity.class));
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_set_diagnosis", null);
    }

    /**
     * Calls the logout endpoint. Only on success does it send an exit notification with false and
     * open the login screen; on failure the base subscriber's error handling runs and the user
     * stays on this page.
     */
    public void onLogout(View v) {
        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_set_exit", null);
        AccountRepository accountRepository = new AccountRepository();
        accountRepository.logout()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject body) {
                        super.onNext(body);
                        AppExitNotifier.getInstance().notifyExit(false);
                        LoginActivity.launch(SettingActivity.this);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }

    public void onDebugChanged(View v) {
        // The state is captured before the request starts, so the value applied later is the
        // switch position at the time of the tap.
        SwitchState state = debugModeView.isChecked() ? SwitchState.OPEN : SwitchState.CLOSE;
        AccountRepository accountRepository = new AccountRepository();
        accountRepository.logout()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    public void handleResponse(JSONObject body) {
                        super.onNext(body);
                        // The debug flag changes only after logout succeeds, and the exit
                        // notification passes true instead of the false that onLogout uses.
                        AppInfo.setDebug(state == SwitchState.OPEN);
                        AppExitNotifier.getInstance().notifyExit(true);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }
                });
    }
}
