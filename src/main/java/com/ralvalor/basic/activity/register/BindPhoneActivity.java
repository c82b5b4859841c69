/*
 * Binds a mobile number to the current account. Text changes in the two fields are combined so the
 * bind button is enabled only when both are non-empty, while the mobile field alone controls the
 * send-code button. Sending a code first checks whether the number is already bound. On success it
 * requests an SMS code, and a 505 conflict offers a dialog to rebind anyway. Binding posts the
 * mobile, country code and code, then routes by the session's cert status and finishes this page.
 * An area chosen elsewhere returns through onActivityResult and sets the mobile field's country
 * code.
 */
package com.ralvalor.basic.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiResponse;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.basic.AccountRepository;
import com.ralvalor.basic.R;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.bean.Area;
import com.ralvalor.basic.widget.CodeEditLayout;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BasicBusinessActivity implements CodeEditLayout.OnSendCodeClickListener {

    /**
     * ApiException code that onClickSendCodeBtn handles apart from other API errors. It reads a
     * nickname from the response data and shows showBoundAccountDialog instead of a toast.
     */
    private final int conflictCode = 505;

    @BindView(R.id.bind_phone_mobile_edit_layout)
    CodeEditLayout mobileEditLayout;
    @BindView(R.id.bind_phone_code_edit_layout)
    CodeEditLayout vCodeEditLayout;
    @BindView(R.id.bind_phone_verify)
    Button btnBind;
    /**
     * Created in onCreate before observeInputs runs, and used for every network call on this page.
     */
    AccountRepository accountRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ButterKnife.bind(this);
        setNavigationTitle(R.string.register_bind_phone);
        accountRepository = new AccountRepository();
        observeInputs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is read as an area selection whatever the requestCode, so a result without
        // selectArea yields a null area.
        if (resultCode == RESULT_OK) {
            Area area = (Area) data.getSerializableExtra("selectArea");
            if (mobileEditLayout != null) {
                mobileEditLayout.setAreaCode(area);
            }
        }
    }

    private void observeInputs() {
        // The code field's layout reports taps on its send-code button to onClickSendCodeBtn.
        vCodeEditLayout.setOnClickSendCodeBtnListener(this);
        Observable<CharSequence> mobileInput = com.jakewharton.rxbinding2.widget.RxTextView.textChanges(mobileEditLayout.getEditTextView());
        // RxTextView.textChanges emits the current text on subscription, so combineLatest sets the
        // button state at once. For example, a mobile of "138" with an empty code gives false and
        // the button is disabled. Typing one digit into the code field gives true and enables it.
        Observable.combineLatest(mobileInput,
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(vCodeEditLayout.getEditTextView()),
                (sequence, sequence2) -> isMobileFilled(sequence) && isCodeFilled(sequence2)).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        btnBind.setEnabled(aBoolean);
                    }
                });
        // A second subscription to the mobile stream enables the send-code button whenever the
        // mobile is non-empty, whatever the code field holds.
        mobileInput.subscribe(sequence -> {
            if (isMobileFilled(sequence))
                vCodeEditLayout.setSendCodeBtnEnabled(true);
            else
                vCodeEditLayout.setSendCodeBtnEnabled(false);
        });
    }

    /**
     * Only emptiness is tested, so a single character counts as filled. The same holds for
     * isCodeFilled.
     */
    private boolean isMobileFilled(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }

    private boolean isCodeFilled(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Invoked by vCodeEditLayout when its send-code button is pressed.
     */
    @Override
    public void onClickSendCodeBtn(View view) {
        // checkMobileBound runs first. The SMS request (requestBind) is made only after it succeeds,
        // or after the user confirms a rebind.
        accountRepository.checkMobileBound(getMobile(), getCountryCode())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        onCodeSent(jsonObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors that are not ApiException get no toast, but the send button is
                        // still reset below.
                        if (e instanceof ApiException) {
                            // the number is already bound to another account, whose nickname comes in the body
                            if (((ApiException) e).code == conflictCode) {
                                try {
                                    // The nickname is parsed from the data string of the error's
                                    // response body. If that string is not JSON or has no
                                    // nickname, the stack trace is printed and no dialog appears.
                                    JSONObject json = new JSONObject(((ApiException) e).getResponseBody().data);
                                    String nickname = json.getString("nickname");
                                    showBoundAccountDialog(nickname);
                                } catch (JSONException parseError) {
                                    parseError.printStackTrace();
                                }
                            } else {
                                showToast(e.getMessage());
                            }
                        }
                        // Runs for every error, so the send button becomes usable again whether or
                        // not a dialog or toast was shown.
                        if (vCodeEditLayout != null)
                            vCodeEditLayout.resetSendButton();
                    }

                    void onCodeSent(JSONObject json) {
                        super.onNext(json);
                        // The mobile and country code are read again from the fields here, so an
                        // edit made while the check was in flight is what gets sent.
                        requestBind(getMobile(), getCountryCode());
                    }
                });
    }

    /**
     * These getters read the live field contents on every call rather than caching them.
     */
    private String getMobile() {
        return mobileEditLayout.getEditText();
    }

    private String getVerifyCode() {
        return vCodeEditLayout.getEditText();
    }

    private String getCountryCode() {
        return mobileEditLayout.getAreaCode();
    }

    /**
     * "Continue" calls requestBind with the field values at click time and skips the checkMobileBound
     * check. Cancelling makes no request.
     */
    private void showBoundAccountDialog(String conflictAccount) {
        new AlertDialog.Builder(this)
                .setMessage(String.format("该手机号码已绑定星河账号%s,若继续操作,将解除与原账号的绑定", conflictAccount))
                .setPositiveButton("继续绑定", (dialog, which) -> {
                    requestBind(getMobile(), getCountryCode());
                    dialog.cancel();
                })
                .setNegativeButton(R.string.base_cancel, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Asks requestSmsCode to send a code to the number. On success the server's message is shown
     * as a toast. On failure the error message is toasted and the send button is reset.
     */
    private void requestBind(String mobile, String countryCode) {
        accountRepository.requestSmsCode(mobile, countryCode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        onBindResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(e.getMessage());
                        if (vCodeEditLayout != null) {
                            vCodeEditLayout.resetSendButton();
                        }
                    }

                    void onBindResponse(ApiResponse response) {
                        super.onNext(response);
                        showToast(response.message);
                    }
                });
    }

    @OnClick(R.id.bind_phone_verify)
    public void bindPhone() {
        String mobile = getMobile();
        String code = getVerifyCode();

        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.register_message_phone_empty));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.base_message_code_empty));
            return;
        }
        // Sent to bindMobile under the keys mobile, countryCode and code.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("mobile", mobile);
        parameters.put("countryCode", getCountryCode());
        parameters.put("code", code);

        accountRepository.bindMobile(parameters)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        onPhoneBound(jsonObject);
                    }

                    public void onPhoneBound(JSONObject json) {
                        super.onNext(json);
                        // Routing uses the session's user info as held at this moment: -1 opens
                        // real-name verification, 0 opens ApplyAnchorPageActivity, and any other
                        // value, for example 2, opens SampleResultActivity.
                        int certStatus = SessionManager.getInstance().getUserInfo().getCertStatus();
                        Intent i;
                        if (certStatus == -1) {
                            RealNameVerifiedActivity.start(BindPhoneActivity.this,false);
                        } else if (certStatus == 0) {
                            i = new Intent();
                            i.setClass(BindPhoneActivity.this, ApplyAnchorPageActivity.class);
                            startActivity(i);
                        } else {
                            i = new Intent();
                            i.setClass(BindPhoneActivity.this, SampleResultActivity.class);
                            startActivity(i);
                        }
                        // Runs after every branch, so this page leaves the back stack once the
                        // number is bound.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(e.getMessage());
                        // A failed bind also resets the send-code button, so the user can request
                        // a new code.
                        if (vCodeEditLayout != null)
                            vCodeEditLayout.resetSendButton();
                    }
                });
    }
}
