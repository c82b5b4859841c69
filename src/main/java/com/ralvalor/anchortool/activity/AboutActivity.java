/*
 * Shows the installed version and whether a newer one exists. onCreate fills the version row from
 * AppConfig, then fetches update info on an IO thread and handles the result on the main thread,
 * bound to the activity lifecycle. The received JSON is kept for update, which opens UpdateDialog
 * with it.
 */
package com.ralvalor.anchortool.activity;

import android.os.Bundle;
import android.view.View;

import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.ui.UpdateChecker;
import com.ralvalor.anchortool.widgets.UpdateDialog;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.basic.widget.ItemView;

import org.json.JSONObject;

public class AboutActivity extends BasicBusinessActivity {

    private ItemView versionItem;
    private ItemView updateItem;
    /**
     * Stays null until the fetch delivers a result, so update ignores taps that come before then.
     */
    private JSONObject updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity_layout);

        setNavigationTitle(R.string.setting_item_about);

        versionItem = findViewById(R.id.setting_item_version);

        updateItem = findViewById(R.id.setting_item_update);

        // Adds a "v" prefix, so version name 1.2.0 shows as v1.2.0.
        versionItem.setItemInfo("v" + AppConfig.getVersionName(this));

        UpdateChecker.fetchUpdateInfo(this)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // Any delivered JSONObject counts as a newer version, so the row switches
                        // to the new-version label and keeps the data for the dialog.
                        AboutActivity.this.updateInfo = jsonObject;
                        updateItem.setItemInfo("发现新版本");
                        updateItem.setItemInfoColor(getResources().getColor(R.color.lv_A_main_color));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only an ApiException sets the up-to-date label. Other failures, such as
                        // network errors, leave the row text unchanged.
                        if (e instanceof ApiException) {
                            updateItem.setItemInfo("已是最新版本");
                            updateItem.setItemInfoColor(getResources().getColor(R.color.lv_A_main_color));
                        }
                    }
                });
    }

    public void update(View view) {
        // Before update info has arrived, or when none exists, a tap does nothing.
        if (updateInfo == null) {
            return;
        }

        new UpdateDialog(this, updateInfo).show();
    }
}
