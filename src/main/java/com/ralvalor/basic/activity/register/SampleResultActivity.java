/*
 * Shows the result of identity certification. On creation it fetches the status with getCertStatus
 * and stores it in SessionManager. The response then sets the title, the status icon level, the
 * texts and the button label. The applyStatus and certSource values set there drive the three
 * click handlers, which open PersonalInformationActivity or ApplyAnchorPageActivity and close this
 * screen. A failed request also closes the screen, with a toast only for ApiException.
 */
package com.ralvalor.basic.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.LoadingView;
import com.ralvalor.basic.R;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.api.UserApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 实名认证结果页
 */
public class SampleResultActivity extends BasicBusinessActivity {

    @BindView(R.id.app_status)
    TextView appStatus;
    @BindView(R.id.app_status_desc)
    TextView appStatusDesc;

    @BindView(R.id.bt_sure)
    Button btSure;

    @BindView(R.id.tv_prompt)
    TextView tvPrompt;

    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.loading_view)
    LoadingView loadingView;

    /**
     * Stays 0 until the status response arrives. The handlers treat 0 as not applied, 1 as under
     * review and 2 as failed.
     */
    private int applyStatus = 0;

    // certSource = 1 芝麻认证
    // 其他值 人工认证
    private int certSource = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_result);
        ButterKnife.bind(this);
        setNavigationTitle(R.string.verified_result_title);

        // The loading view is hidden on both the success and error paths, but the content
        // container is made visible only on success.
        loadingView.showLoading();

        // 认证结果
        UserApi.ApiHolder.getInstance().getCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JSONObject>lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override public void onNext(Object o) {
                        handleStatusResult((JSONObject) o);
                    }

                    public void handleStatusResult(JSONObject data) {
                        super.onNext(data);
                        loadingView.hide();
                        container.setVisibility(View.VISIBLE);
                        // A missing certSource counts as 1 and keeps the default title.
                        certSource = data.optInt("certSource", 1);
                        if (certSource == 1) {
                            setNavigationTitle(R.string.verified_result_title);
                        } else {
                            setNavigationTitle(R.string.verified_result_title_artificial);
                        }

                        // optInt yields 0 when "passed" is absent, which the click handlers treat
                        // as not applied.
                        applyStatus = data.optInt("passed");
                        // The session copy is updated before branching, for every status value
                        // including 0.
                        SessionManager.getInstance().updateCertStatus(applyStatus);
                        if (applyStatus == 2) { // 审核失败
                            // Index 1 of getCompoundDrawables is the top drawable. Its level is
                            // set to 1 here for failure and to 2 below while under review.
                            appStatus.getCompoundDrawables()[1].setLevel(1);
                            appStatus.setText(R.string.apply_status_failed);
                            tvPrompt.setVisibility(View.VISIBLE);
                            // For manual certification the remark from the response is appended to
                            // the failure text in red, and the prompt offers the other route. For
                            // certSource 1 the description is hidden instead.
                            if (certSource != 1) {
                                appStatusDesc.setText(getString(R.string.apply_status_failed_prompt) + data.optString("remark"));
                                appStatusDesc.setTextColor(ContextCompat.getColor(SampleResultActivity.this, R.color.base_red));
                                tvPrompt.setText("或使用【芝麻信用】认证");
                            } else {
                                appStatusDesc.setVisibility(View.GONE);
                                tvPrompt.setText("或使用【人工审核】认证");
                            }
                            btSure.setText(R.string.apply_status_failed_btn);
                        } else if (applyStatus == 1) { // 正在审核
                            appStatus.getCompoundDrawables()[1].setLevel(2);
                            appStatus.setText(R.string.apply_status_submit);
                            appStatusDesc.setVisibility(View.GONE);
                        }
                    }

                    // Any error closes the page; only ApiException messages are shown to the user.
                    @Override public void onError(Throwable throwable) {
                        super.onError(throwable);
                        loadingView.hide();
                        if (throwable instanceof ApiException) {
                            SampleResultActivity.this.showToast(throwable.getMessage());
                        }
                        finish();
                    }
                });
    }

    /**
     * With status 2 this reopens PersonalInformationActivity on the same route (isArtificial is
     * true when certSource is not 1). Status 0 opens ApplyAnchorPageActivity. Any other status
     * just closes the page, since finish runs in every case.
     */
    @OnClick(R.id.bt_sure) void onBtnClick(View view) {
        if (applyStatus == 2) { // 审核失败
            Intent intent = new Intent();
            intent.setClass(SampleResultActivity.this, PersonalInformationActivity.class);
            intent.putExtra("isArtificial", certSource != 1);
            startActivity(intent);
        } else if (applyStatus == 0) { // 未申请成为主播
            Intent intent = new Intent();
            intent.setClass(SampleResultActivity.this, ApplyAnchorPageActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /** 人工认证、芝麻认证 切换 */
    @OnClick(R.id.tv_prompt) void onReCertificationClick(View view) {
        Intent intent = new Intent();
        intent.setClass(SampleResultActivity.this, PersonalInformationActivity.class);
        // Passes the inverse of onBtnClick's flag, so this switches routes: certSource 1 opens the
        // manual route, and any other value opens the certSource 1 route.
        intent.putExtra("isArtificial", certSource == 1);
        startActivity(intent);
        finish();
    }

    /** 未申请时跳转申请主播页 */
    @OnClick(R.id.app_status_desc) void onApplyStatusDesc(View view) {
        // Only status 0 reacts to the tap; for other statuses the description click does nothing.
        if (applyStatus == 0) { // 未申请成为主播
            Intent intent = new Intent();
            intent.setClass(SampleResultActivity.this, ApplyAnchorPageActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
