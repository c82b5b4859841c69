package com.ralvalor.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.common.DisplayUtil;
import com.ralvalor.basic.activity.QRCaptureActivity;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.basic.util.ViewBackgroundHelper;
import com.ralvalor.live.R;
import com.ralvalor.live.floatingball.PermissionManager;

public class GameLiveSettingsActivity extends BaseLiveSettingsActivity {

    @BindView(R.id.cl_settings)
    View mSettingView;

    @Override
    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.lv_A_main_color);
    }

    @Override
    protected boolean isStatusBarLightMode() {
        return false;
    }

    @Override
    public void initData() {
        // The three sizes are given in dp and converted to pixels for the current display before
        // they reach the background helper.
        ViewBackgroundHelper.setRoundedBackground(mSettingView, R.drawable.bg_game_live_setting, DisplayUtil.dpToPx(4f),
                DisplayUtil.dpToPx(4f), DisplayUtil.dpToPx(8f));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_live_settings;
    }

    @Override
    public void initPresenter() {
    }

    /**
     * Static launcher; it sets no extras, so the screen needs no input.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GameLiveSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void startLiveRoom(Bundle extra) {
        Intent intent = new Intent(this, GameLiveActivity.class);
        intent.putExtras(extra);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 is the request code that onScanClick passes to QRCaptureActivity, so only scan
        // results reach this branch; a cancelled scan fails the RESULT_OK test and is ignored.
        if (resultCode == RESULT_OK && requestCode == 2001) {
            //二维码
            String result = data.getExtras().getString("result");
            if (!TextUtils.isEmpty(result) && result.startsWith("rtmp://")) {
                result += "?ver=" + AppConfig.getVersionName(this) + "&publisher=16";
                CastScreenActivity.start(this, result, resolution);
            } else {
                Toast.makeText(this, "格式出错", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @OnClick(R.id.ib_scan)
    public void onScanClick() {
        AnalyticsUtil.trackEvent("app_livetool_click_count_gamelive_main_qrcode", null);
        QRCaptureActivity.start(this, 2001);
    }

    /**
     * Set to true once the user denies the floating-ball permission, so later checks skip the
     * request and go straight to the base class's checks instead of prompting again.
     */
    boolean floatingBallDenied = false;

    /**
     * 检查系统版本和悬浮球权限
     */
    @Override
    public boolean checkRecordPermission() {
        // Devices below Lollipop are refused with a toast and never reach the permission request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            showToast("暂不支持5.0以下的系统");
            return false;
        } else if (!floatingBallDenied &&
                !PermissionManager.getInstance().refreshPermission(this)) {
            // 请求权限
            PermissionManager.getInstance().requestPermission(this, new PermissionManager.DenyCallback() {
                @Override
                public void onDenied() {
                    // The flag must be set before onStartLiveClick runs again; otherwise the next
                    // check would land in this branch and request the permission again.
                    floatingBallDenied = true;
                    onStartLiveClick();
                }
            });
            // Returns false while the request is outstanding, so nothing starts yet.
            return false;
        }
        // The base class decides the remaining recording checks.
        return super.checkRecordPermission();
    }


}
