/*
 * Login screen that offers password login behind a captcha check, plus OAuth login through QQ,
 * Weibo or WeChat. Both paths end in the same routing: an anchor user opens live settings through
 * the RoomView component and the screen finishes. Any other user goes through fetchApplyStatus,
 * which either opens live settings as well or shows the anchor-application dialog. The userInfo
 * field starts as the session's user, is replaced by each successful login, and is read by
 * jumpToApplyPage to pick the next registration step. The share SDK needs onActivityResult
 * forwarded to complete OAuth, and onDestroy cancels any captcha or third-party request still
 * pending.
 */
package com.ralvalor.basic.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.component.ComponentRegistry;
import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralvalor.basic.AccountRepository;
import com.ralvalor.basic.R;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.register.ApplyAnchorPageActivity;
import com.ralvalor.basic.activity.register.BindPhoneActivity;
import com.ralvalor.basic.activity.register.RealNameVerifiedActivity;
import com.ralvalor.basic.activity.register.RegisterAccountActivity;
import com.ralvalor.basic.activity.register.SampleResultActivity;
import com.ralvalor.basic.bean.AuthInfo;
import com.ralvalor.basic.bean.UserInfo;
import com.ralvalor.basic.room.RoomView;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.basic.util.geetest.GeetestVerifier;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BasicBusinessActivity {

    @BindView(R.id.account_input)
    TextInputEditText accountInput;
    @BindView(R.id.password_input)
    TextInputEditText passwordInput;

    AccountRepository accountRepository;
    UMShareAPI shareAPI;
    /**
     * Seeded from SessionManager in initData and overwritten by each successful login;
     * jumpToApplyPage routes by its bound mobile and certification status.
     */
    UserInfo userInfo;
    private ProgressDialog progressDialog;
    /**
     * Kept because this request is not bound to lifecycle() like the password chain, so onDestroy
     * has to dispose it by hand.
     */
    private io.reactivex.disposables.Disposable thirdLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the bound views exist; the base
        // override also sets up the navigation bar here.
        setContentView(R.layout.activity_login_layout);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        accountRepository = new AccountRepository();
        userInfo = SessionManager.getInstance().getUserInfo();
        AuthInfo authInfo = SessionManager.getInstance().getAuthInfo();
        shareAPI = UMShareAPI.get(this);
        // Pre-fills the account field with the account stored in the session's auth info.
        accountInput.setText(authInfo.getZQAccount());
    }

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the share SDK so it can complete the OAuth flow started by
        // doOauthVerify in onThirdLoginClick.
        shareAPI.onActivityResult(requestCode, resultCode, data);

    }

    @OnClick(R.id.btn_login)
    public void onLogin() {
        // Both checks use the raw text, so input made only of spaces passes them and is later
        // trimmed to an empty string before it is sent.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            showToast("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            showToast("密码不能为空");
            return;
        }
        // Captcha verification runs first. Its result map is extended with the credentials and
        // handed to accountRepository.loginWithPassword, and the chain is tied to lifecycle().
        GeetestVerifier.verify(this)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(result -> {
                    result.put("account", accountInput.getText().toString().trim());
                    result.put("password", passwordInput.getText().toString().trim());
                    // Runs on an io thread, so the login request is built and started off the main
                    // thread.
                    return accountRepository.loginWithPassword(result);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        // Replaces the session user so that a later jumpToApplyPage works with the
                        // account that just logged in.
                        LoginActivity.this.userInfo = userInfo;
                        // Anchors go straight to live settings; everyone else needs the
                        // application status check first.
                        if (userInfo.isAnchor()) {
                            RoomView roomView = ComponentRegistry.getComponent(RoomView.class);
                            roomView.openLiveSettings(LoginActivity.this);
                            finish();
                        } else {
                            fetchApplyStatus();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network failures get a generic toast; any other error shows the
                        // exception's own message.
                        if (isNetworkError(e)) {
                            showToast("网络出错");
                        } else {
                            showToast(e.getMessage());
                        }
                    }
                });
    }

    @OnClick(R.id.tv_new_user_register)
    public void onRegisterClick() {
        AnalyticsUtil.trackEvent("app_livetool_click_count_becomehost", null);
        Intent intent = new Intent();
        intent.setClass(this, RegisterAccountActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_retrieve_password)
    public void onRetrieveClick() {
        AnalyticsUtil.trackEvent("app_livetool_click_count_retrieve_password", null);
        Intent intent = new Intent();
        intent.setClass(this, RetrievePasswordActivity.class);
        startActivity(intent);
    }

    @OnClick({R.id.iv_QQ_Login, R.id.iv_WeiBo_Login, R.id.iv_WeiXin_Login})
    public void onThirdLoginClick(View view) {
        // Starts as QQ. Each branch switches to the chosen platform and returns early with a toast
        // if that platform's app is not installed.
        SHARE_MEDIA media = SHARE_MEDIA.QQ;
        if (view.getId() == R.id.iv_QQ_Login) {
            if (!shareAPI.isInstall(LoginActivity.this, media)) {
                showToast("您还没有安装QQ");
                return;
            }

        } else if (view.getId() == R.id.iv_WeiBo_Login) {
            media = SHARE_MEDIA.SINA;
            if (!shareAPI.isInstall(LoginActivity.this, media)) {
                showToast("您还没有安装微博");
                return;
            }
        } else if (view.getId() == R.id.iv_WeiXin_Login) {
            media = SHARE_MEDIA.WEIXIN;
            if (!shareAPI.isInstall(LoginActivity.this, media)) {
                showToast("您还没有安装微信");
                return;
            }
        }
        shareAPI.doOauthVerify(LoginActivity.this, media, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int i, Map<String, String> map) {
                String accessToken = map.get("access_token");
                String uid = map.get("uid");
                String openId = map.get("openid");
                // Weibo identifies the user by uid, while QQ and WeChat use openid.
                String id = media == SHARE_MEDIA.SINA ? uid : openId;

                // doOnSubscribe runs on the io thread chosen by subscribeOn below, so the dialog
                // has to be posted to the UI thread.
                thirdLoginRequest = accountRepository.loginWithThirdParty(media, id, accessToken)
                        .doOnSubscribe(disposable ->
                                runOnUiThread(() -> showProgressDialog()))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(new ApiSubscriber<UserInfo>() {
                            @Override
                            public void onNext(UserInfo userInfo) {
                                super.onNext(userInfo);
                                LoginActivity.this.userInfo = userInfo;
                                dismissProgressDialog();
                                AnalyticsUtil.trackEvent("app_livetool_click_count_threelogin", null);
                                if (userInfo.isAnchor()) {
                                    RoomView roomView = ComponentRegistry.getComponent(RoomView.class);
                                    roomView.openLiveSettings(LoginActivity.this);
                                    finish();
                                } else {
                                    fetchApplyStatus();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // The dialog is dismissed on both success and error so it never
                                // stays up after the request ends.
                                dismissProgressDialog();
                                if (isNetworkError(e)) {
                                    showToast("网络出错");
                                } else {
                                    showToast(e.getMessage());
                                }
                                // Unlike the password path, a failed third-party login also clears
                                // the session.
                                accountRepository.clearSession();
                            }
                        });
            }

            // OAuth errors and cancellation are ignored, so the user sees no message and stays on
            // the login screen.
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }

    private void showProgressDialog() {
        // No dialog is created for a closing activity; dismissProgressDialog then finds the field
        // null or not showing and does nothing.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.login_room));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (isFinishing()) return;
        // The checks skip a dialog that was never shown or whose window is gone. The field is
        // cleared only after a real dismiss.
        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void fetchApplyStatus() {
        accountRepository.getApplyStatus()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        super.onNext(jsonObject);
                        // A missing status defaults to 1. Statuses 1 and 3 open live settings just
                        // like an anchor login, and any other value, such as 2, shows the apply
                        // dialog.
                        int status = jsonObject.optInt("status", 1);
                        if (status == 1 || status == 3) {
                            RoomView roomView = ComponentRegistry.getComponent(RoomView.class);
                            roomView.openLiveSettings(LoginActivity.this);
                            finish();
                        } else {
                            showApplyDialog(status);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An ApiException with code -1005 shows the apply dialog as status 4,
                        // other API errors show the same dialog plus a toast, and non-API errors
                        // only show a toast.
                        if (e instanceof ApiException) {
                            if (((ApiException) e).code == -1005) {
                                showApplyDialog(4);
                            } else {
                                showApplyDialog(4);
                                showToast(e.getMessage());
                            }
                        } else {
                            showToast(e.getMessage());
                        }
                    }
                });
    }

    protected void showApplyDialog(int status) {
        // Returns early on a closing activity so that no dialog is attached to a window that is
        // going away.
        if (isFinishing()) return;
        int contentId = R.string.apply_dialog_title;
        int btnTextId = R.string.anchor_apply;
        // The positive button opens the next application step through jumpToApplyPage, and the
        // negative button only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.apply_dialog_title)
                .setMessage(contentId)
                .setPositiveButton(btnTextId, (dialog, which) -> {
                    if (btnTextId != R.string.base_sure) {
                        jumpToApplyPage();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.base_cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private void jumpToApplyPage() {
        Intent intent = new Intent();
        // The order of checks matters: a missing bound mobile always goes to phone binding first.
        // After that, cert status 0 opens the apply page, -1 opens real-name verification and any
        // other value opens the result page, so a bound mobile with status 1 opens
        // SampleResultActivity.
        if (TextUtils.isEmpty(userInfo.getBindMobile())) {  // 绑定手机
            intent.setClass(this, BindPhoneActivity.class);
        } else if (userInfo.getCertStatus() == 0) {
            intent.setClass(this, ApplyAnchorPageActivity.class);
        } else if (userInfo.getCertStatus() == -1) {
            intent.setClass(this, RealNameVerifiedActivity.class);
        } else {
            intent.setClass(this, SampleResultActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels any captcha verification or third-party login still pending before teardown.
        GeetestVerifier.cancel();
        if (thirdLoginRequest != null) thirdLoginRequest.dispose();
        super.onDestroy();
    }
}
