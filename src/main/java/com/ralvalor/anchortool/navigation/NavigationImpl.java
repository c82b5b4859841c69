/*
 * Component that answers RoomView navigation requests by starting the matching activity with an
 * explicit Intent from the caller's context. Most methods only build the intent; openLiveSettings
 * chooses the screen from a saved live style, and checkUpdate passes straight to UpdateChecker.
 */
package com.ralvalor.anchortool.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltaria.framework.component.Component;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.ralvalor.anchortool.activity.HelpCenterActivity;
import com.ralvalor.anchortool.activity.LetterActivity;
import com.ralvalor.anchortool.activity.MyProfileActivity;
import com.ralvalor.anchortool.activity.RankActivity;
import com.ralvalor.anchortool.activity.SelectLiveStyleActivity;
import com.ralvalor.anchortool.activity.setting.SettingActivity;
import com.ralvalor.anchortool.ui.UpdateChecker;
import com.ralvalor.basic.room.RoomView;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.live.activity.GameLiveSettingsActivity;
import com.ralvalor.live.activity.OutdoorLiveSettingsActivity;

import org.json.JSONObject;

/**
 * Each RoomView callback here starts a screen.
 */
public class NavigationImpl implements Component, RoomView {
    /**
     * Registration needs no setup here.
     */
    @Override
    public void onRegistered() {
    }

    //打开私信界面
    @Override
    public void openLetters(Context context) {
        Intent it = new Intent();
        it.setClass(context, LetterActivity.class);
        context.startActivity(it);
    }

    //打开设置
    @Override
    public void openSettings(Context context) {
        Intent it = new Intent();
        it.setClass(context, SettingActivity.class);
        context.startActivity(it);
    }

    //打开我的个人页面
    @Override
    public void openProfile(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, MyProfileActivity.class);
        // Every extra in the caller's bundle is copied onto the intent for the profile screen.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //打开帮助文档界面
    @Override
    public void openHelpCenter(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HelpCenterActivity.class);
        context.startActivity(intent);
    }

    //打开选择直播模式
    @Override
    public void openLiveSettings(Context context) {
        Prefs settings = PrefsManager.getSettings();

        // The event is logged on every call, before the saved style is looked at.
        AnalyticsUtil.trackEvent("app_livetool_user_count_login", null);

        // With no saved style the user picks one first; the return keeps a settings screen from
        // opening as well.
        if (!settings.contains("live_style_Integer")) {
            Intent intent = new Intent();
            intent.setClass(context, SelectLiveStyleActivity.class);
            context.startActivity(intent);
            return;
        }

        // Value 1 opens game live settings and any other value opens outdoor settings;
        // AnalyticsUtil.liveType is set to 1 or 2 to match before the screen starts.
        int mode = settings.getInt("live_style_Integer", 1);

        if (mode == 1) {
            AnalyticsUtil.liveType = 1;
            GameLiveSettingsActivity.start(context);
        } else {
            AnalyticsUtil.liveType = 2;
            OutdoorLiveSettingsActivity.start(context);
        }
    }

    //检查主播软件更新
    @Override
    public void checkUpdate(com.trello.rxlifecycle2.LifecycleTransformer<JSONObject> controller, Context context) {
        // The controller ties the request to the caller's lifecycle; UpdateChecker also skips the
        // check if one already ran today.
        UpdateChecker.checkForUpdate(controller, context);
    }

    //打开榜单界面
    @Override
    public void openRank(Context context, String fansTitle) {
        Intent it = new Intent();
        it.setClass(context, RankActivity.class);
        Bundle bundle = new Bundle();
        // The fansTitle argument becomes the rank screen's fansTitle extra.
        bundle.putString("fansTitle", fansTitle);
        it.putExtras(bundle);
        context.startActivity(it);
    }
}
