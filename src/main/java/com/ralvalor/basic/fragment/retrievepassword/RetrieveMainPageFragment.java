/*
 * First step of password recovery: shows a captcha image, checks the typed account and captcha,
 * and posts them to findPassword. A successful reply is copied into a Bundle (findpwdKey, mobile,
 * email, account) and posted on EventBus as BundleEvent code 0. captchaBean links the two
 * requests, because the key from the last captcha fetch goes with the typed answer. A failed
 * lookup loads a new captcha.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.basic.R;
import com.ralvalor.basic.api.UserApi;
import com.ralvalor.basic.bean.VerifyCodeBean;
import com.ralvalor.basic.event.BundleEvent;
import com.ralvalor.basic.fragment.LayoutFragment;
import com.ralvalor.basic.util.InputValidator;
import com.ralvalor.basic.widget.CodeEditLayout;

import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RetrieveMainPageFragment extends LayoutFragment {
    @BindView(R.id.cel_account)
    CodeEditLayout celAccount;
    @BindView(R.id.cel_verify_code)
    CodeEditLayout celVerifyCode;
    @BindView(R.id.fi_verify_code)
    FrescoImage fiVerifyCode;

    /**
     * Set only through newInstance. A fragment built another way has a null userApi, and the first
     * captcha fetch in setupViews throws a NullPointerException.
     */
    UserApi userApi;
    /**
     * Last captcha reply; null until the first fetch succeeds.
     */
    VerifyCodeBean captchaBean;

    /**
     * Account that passed findPassword, kept so that onStart can put it back into the field.
     */
    private String account;

    public static RetrieveMainPageFragment newInstance(UserApi userApi, Bundle bundle) {
        RetrieveMainPageFragment fragment = new RetrieveMainPageFragment();
        fragment.userApi = userApi;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart");
        if (!TextUtils.isEmpty(account)) {
            celAccount.setEditText(account);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_retrieve_main_page_layout;
    }

    @Override
    public void setupViews() {
        // Runs only when the view is first built, because LayoutFragment caches its root view.
        refreshVerifyCode();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView");
    }

    /**
     * Also bound to taps on the captcha image, so each tap fetches a new captcha. Each reply
     * replaces captchaBean and the image shown.
     */
    @OnClick(R.id.fi_verify_code)
    public void refreshVerifyCode() {
        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // image view can be touched.
        userApi.getCaptcha()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<VerifyCodeBean>() {
                    @Override
                    public void onNext(VerifyCodeBean bean) {
                        super.onNext(bean);
                        captchaBean = bean;
                        fiVerifyCode.setImageURI(bean.getImg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    @OnClick(R.id.btn_next)
    public void onNextClick() {
        if (!validateInputs()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("account", getAccount());
        map.put("captcha", getCaptchaCode());
        // With no captcha loaded yet, the key is left out rather than sent as null, which Retrofit
        // rejects in a field map.
        if (captchaBean != null) {
            map.put("captchaKey", captchaBean.getCaptchaKey());
        }
        userApi.findPassword(map).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject object) {
                        super.onNext(object);
                        String findpwdKey = object.optString("findpwdKey");
                        String mobile = object.optString("mobile");
                        String email = object.optString("email");
                        Bundle bundle = new Bundle();
                        bundle.putString("findpwdKey", findpwdKey);
                        bundle.putString("mobile", mobile);
                        bundle.putString("email", email);
                        // Stored before posting so that, when this page starts again, onStart
                        // restores the account.
                        account = getAccount();
                        bundle.putString("account", getAccount());
                        // Code 0 ends this step. The Bundle uses the same key name, findpwdKey,
                        // that the verify page reads from its arguments.
                        BundleEvent event = new BundleEvent(0, bundle);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(e.getMessage());
                        // Every failed lookup is followed by a fresh captcha, so the next try
                        // answers a new image.
                        refreshVerifyCode();
                    }
                });
    }

    // 验证数据有效性
    private boolean validateInputs() {
        // The checks run in order and stop at the first failure, each with its own toast: empty
        // account, empty captcha, then account format. For example, a blank account with a filled
        // captcha shows only the empty-account message.
        String account = getAccount();
        String captcha = getCaptchaCode();
        if (InputValidator.isNullOrBlank(account)) {
            showToast(getString(R.string.retrieve_account_empty));
            return false;
        }
        if (InputValidator.isNullOrBlank(captcha)) {
            showToast(getString(R.string.retrieve_code_empty));
            return false;
        }
        if (!InputValidator.isValidAccount(account, true)) {
            showToast(getString(R.string.retrieve_account_error));
            return false;
        }
        if (!InputValidator.isNotBlank(captcha)) {
            showToast(getString(R.string.retrieve_code_error));
            return false;
        }
        return true;
    }

    /**
     * Both getters turn null field text into "", so the checks and the request map never see null.
     */
    private String getAccount() {
        String editText = celAccount.getEditText();
        return editText == null ? "" : editText;
    }

    private String getCaptchaCode() {
        String editText = celVerifyCode.getEditText();
        return editText == null ? "" : editText;
    }
}
