/*
 * Checks at most once per day for a newer app version and shows an update dialog with the server's
 * reply. isCheckedToday records the day of the check, fetchUpdateInfo builds the request, and
 * checkForUpdate runs it on a background thread and shows the dialog on the main thread.
 */
package com.ralvalor.anchortool.ui;

import android.content.Context;
import android.os.Build;

import com.teltaria.framework.common.DateUtil;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;
import com.ralvalor.anchortool.service.AppApi;
import com.ralvalor.anchortool.widgets.UpdateDialog;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.basic.util.ChannelConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新检查
 */
public class UpdateChecker {
    /**
     * Has a side effect: when the stored day differs from today it saves the current time and
     * returns false, so any later call the same day returns true, even before the request
     * finishes.
     */
    public static boolean isCheckedToday() {
        Prefs settings = PrefsManager.getSettings();
        long updateTime = settings.getLong("updateTime");
        if (DateUtil.getDay(updateTime) == DateUtil.getToday()) {
            return true;
        }

        settings.setLong("updateTime", System.currentTimeMillis());
        return false;
    }

    public static io.reactivex.Observable<JSONObject> fetchUpdateInfo(Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("version", AppConfig.getVersionName(context));
        data.put("market", ChannelConfig.market);

        // Build fields that are null are left out of the request map instead of being sent.
        if (Build.VERSION.RELEASE != null) {
            data.put("os_ver", Build.VERSION.RELEASE);
        }

        if (Build.MODEL != null) {
            data.put("model", Build.MODEL);
        }

        return AppApi.AppApiFactory.create().getVersion(data);
    }

    public static void checkForUpdate(com.trello.rxlifecycle2.LifecycleTransformer<JSONObject> controller, Context context) {
        if (isCheckedToday()) {
            return;
        }

        // The request runs on the io scheduler and the reply arrives on the main thread, where the
        // dialog can be shown; compose applies the caller's lifecycle transformer.
        fetchUpdateInfo(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(controller)
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        showUpdateDialog((JSONObject) o);
                    }

                    public void showUpdateDialog(JSONObject updateInfo) {
                        // Hands the reply to the base subscriber's onNext before showing the
                        // dialog.
                        super.onNext(updateInfo);

                        UpdateDialog updateDialog = new UpdateDialog(context, updateInfo);
                        updateDialog.show();
                    }
                });
    }

}
