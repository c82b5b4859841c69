/*
 * Lets the user pick a game category and then apply to become an anchor with it. Tapping the
 * category row opens SelectGameCategoryActivity with request code 1004 and the current id. The
 * chosen category comes back through onActivityResult, which updates both the row label and
 * gameCategoryId. The apply button does nothing but show a toast until an id other than -1 is
 * held. After that it calls becomeAnchor on an IO thread and shows a non-cancellable status dialog
 * on the main thread, whose button finishes the activity.
 */
package com.ralvalor.basic.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.basic.R;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.activity.SelectGameCategoryActivity;
import com.ralvalor.basic.bean.GameCategory;
import com.ralvalor.basic.api.UserApi;
import com.ralvalor.basic.widget.ApplyStatusDialog;
import com.ralvalor.basic.widget.ItemView;

import org.json.JSONObject;

/**
 * 选择直播类型页
 */

public class ApplyAnchorPageActivity extends BasicBusinessActivity {

    /**
     * The value -1 means no category has been chosen. checkCategorySelected tests for it, and it
     * is also sent to the picker as lastGameCategoryId before the first choice.
     */
    private int gameCategoryId = -1;

    @BindView(R.id.live_category)
    ItemView liveCategory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_anchor_page);
        ButterKnife.bind(this);
        setNavigationTitle("选择直播类型");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read, so backing out of the picker keeps the previous
        // selection and id.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Must match the request code passed to startActivityForResult in
                // onSelectLiveCategoryClick.
                case 1004:
                    // The picker is expected to return the chosen category under the key
                    // selectGameCategory.
                    GameCategory category = data.getParcelableExtra("selectGameCategory");
                    liveCategory.setItemInfo(category.getName());
                    // This id is what becomeAnchor sends, and it is handed back to the picker as
                    // lastGameCategoryId on the next tap.
                    gameCategoryId = category.getId();
                    break;
            }
        }
    }

    @OnClick(R.id.live_category)
    void onSelectLiveCategoryClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SelectGameCategoryActivity.class);
        intent.putExtra("lastGameCategoryId", gameCategoryId);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 1004);
    }

    @OnClick(R.id.bt_apply)
    void onNextClick(View view) {
        if (!checkCategorySelected()) {
            return;
        }
        // The request runs on an IO scheduler and its results are observed on the main thread,
        // where the dialogs below are built and shown.
        UserApi.ApiHolder.getInstance()
                .becomeAnchor(gameCategoryId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        showReviewDialog(jsonObject);
                    }

                    void showReviewDialog(JSONObject json) {
                        // The base subscriber's onNext runs before the success dialog is built.
                        super.onNext(json);
                        ApplyStatusDialog dialog = new ApplyStatusDialog.ApplyStatusDialogBuilder(ApplyAnchorPageActivity.this)
                                .setIconResource(R.drawable.ic_anchor_apply)
                                .setButtonText(getString(R.string.base_sure))
                                .setStatusText(getString(R.string.apply_status_dialog_prompt))
                                .setReasonText("请5分钟后开播!")
                                .setButtonClickListener((dialogInterface, which) -> ApplyAnchorPageActivity.this.finish())
                                .build();
                        // Because the dialog is not cancellable, its button is the only way to
                        // dismiss it, and that button finishes the activity.
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only ApiException failures get the rejection dialog, which shows the
                        // exception message as the reason. Any other error goes only to
                        // super.onError, and the page stays open.
                        if (e instanceof ApiException) {
                            ApplyStatusDialog dialog = new ApplyStatusDialog.ApplyStatusDialogBuilder(ApplyAnchorPageActivity.this)
                                    .setIconResource(R.drawable.ic_anchor_apply_failed)
                                    .setStatusText("非常抱歉，您的主播审核未通过")
                                    .setReasonText("未通过原因 :" + e.getMessage())
                                    .setReasonColor(ContextCompat.getColor(ApplyAnchorPageActivity.this, R.color.base_red))
                                    .setButtonText(getString(R.string.base_sure))
                                    .setButtonClickListener((dialogInterface, which) -> ApplyAnchorPageActivity.this.finish())
                                    .build();
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Returns true as soon as any id other than -1 is held. Otherwise it shows a toast asking the
     * user to choose a category and returns false.
     */
    private boolean checkCategorySelected() {
        if (gameCategoryId != -1)
            return true;
        showToast("请选择游戏分类");
        return false;
    }
}
