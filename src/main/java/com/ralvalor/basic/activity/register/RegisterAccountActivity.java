/*
 * Drives phone-number registration: the user sets a country code, requests an SMS code after a
 * GeetestVerifier check, then submits the form. For the send-code path, the verifier's value map
 * goes into accountRepository.sendVerifyCode on the io scheduler. The result comes back on the
 * main thread, where it starts or resets the countdown on celVerifyCode. Registration validates
 * every field locally first, then posts mobile, countryCode, password, nickname and code. On
 * success it opens RealNameVerifiedActivity and finishes this screen. Both request chains are
 * composed with lifecycle() before subscribing.
 */
package com.ralvalor.basic.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiResponse;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.basic.AccountRepository;
import com.ralvalor.basic.R;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.activity.WebViewActivity;
import com.ralvalor.basic.bean.Area;
import com.ralvalor.basic.util.ApiUrls;
import com.ralvalor.basic.util.InputValidator;
import com.ralvalor.basic.util.geetest.GeetestVerifier;
import com.ralvalor.basic.widget.CodeEditLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机用户注册.
 */
public class RegisterAccountActivity extends BasicBusinessActivity implements CodeEditLayout.OnSendCodeClickListener {
    /**
     * Holds both the mobile number and the selected area code; the send-code and register requests
     * each read the two values from here.
     */
    @BindView(R.id.register_mobile) CodeEditLayout celMobile;
    @BindView(R.id.registry_phone_verifycode) CodeEditLayout celVerifyCode;
    @BindView(R.id.registry_phone_nickname) CodeEditLayout celNickname;
    @BindView(R.id.cel_password) CodeEditLayout celPassword;
    @BindView(R.id.registry_phone_rule) TextView tvRule;
    /**
     * Shared by the send-code and register requests; assigned once in onCreate.
     */
    AccountRepository accountRepository;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        setNavigationTitle(R.string.register_title);
        // Must run before initRuleText and the listener registration below, since both dereference
        // bound view fields.
        ButterKnife.bind(this);

        initRuleText();
        // Created before the send-code listener is registered, so onClickSendCodeBtn always finds
        // accountRepository set.
        accountRepository = new AccountRepository();
        celVerifyCode.setOnClickSendCodeBtnListener(this);
    }

    /**
     * Expects the Area under "selectArea" with RESULT_OK, the key and code
     * SelectCountryCodeActivity sets; any other result code, such as a back press, leaves the
     * current area code unchanged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Area area = (Area) data.getSerializableExtra("selectArea");
            if (celMobile != null) celMobile.setAreaCode(area);
        }
    }

    /**
     * Tints the agreement notice from character index 9 to its end with the main color and leaves
     * the first nine characters unstyled; for a 20-character string, indices 9 through 19 are
     * colored.
     */
    private void initRuleText() {
        String notice = getResources().getString(R.string.registry_rule);
        int length = notice.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(notice);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.lv_A_main_color));
        spannableStringBuilder.setSpan(foregroundColorSpan, 9, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRule.setText(spannableStringBuilder);
    }

    /**
     * Called when celVerifyCode's send button is pressed.
     */
    @Override public void onClickSendCodeBtn(View v) {
        GeetestVerifier.verify(this)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Map<String, String>, ObservableSource<ApiResponse>>() {
                    // Runs on an io thread because of the observeOn above, so sendVerifyCode is
                    // subscribed off the main thread. The verifier's own map is extended in place,
                    // so the request carries its values plus mobile and countryCode.
                    @Override public ObservableSource<ApiResponse> apply(Map<String, String> values) throws Exception {
                        values.put("mobile", celMobile.getEditText());
                        values.put("countryCode", celMobile.getAreaCode());
                        return accountRepository.sendVerifyCode(values);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ApiResponse>lifecycle())
                .subscribe(new ApiSubscriber() {
                    // ApiSubscriber's onNext takes Object; the chain emits ApiResponse, so the
                    // cast holds.
                    @Override public void onNext(Object o) {
                        handleSendCodeResult((ApiResponse) o);
                    }

                    // The server message is shown whatever the code. Only code 0 starts the resend
                    // countdown.
                    public void handleSendCodeResult(ApiResponse data) {
                        super.onNext(data);
                        RegisterAccountActivity.this.showToast(data.message);
                        if (data.code == 0) {
                            celVerifyCode.startCountdown();
                        } else {
                            celVerifyCode.resetSendButton();   // refused: the button can be tried again
                        }
                    }

                    // Errors from either the verifier or the request arrive here. The send button
                    // is reset so the user can try again.
                    @Override public void onError(Throwable throwable) {
                        super.onError(throwable);
                        RegisterAccountActivity.this.showToast(throwable.getMessage());
                        celVerifyCode.resetSendButton();
                    }
                });
    }

    /** 表单输入验证 */
    private boolean validateForm() {
        // Checks run in a fixed order: emptiness of phone, nickname, password and code, then
        // nickname length and password format. Only the first failing check shows a toast; a blank
        // nickname together with a malformed password reports just the nickname.
        String phone = celMobile.getEditText();
        String password = celPassword.getEditText();
        String nickname = celNickname.getEditText();
        String code = celVerifyCode.getEditText();
        if (InputValidator.isNullOrBlank(phone)) {
            showToast(getString(R.string.register_message_phone_empty));
            return false;
        } else if (InputValidator.isNullOrBlank(nickname)) {
            showToast(getString(R.string.register_message_nickname_empty));
            return false;
        } else if (InputValidator.isNullOrBlank(password)) {
            showToast(getString(R.string.retrieve_password_empty));
            return false;
        } else if (InputValidator.isNullOrBlank(code)) {
            showToast(getString(R.string.base_message_code_empty));
            return false;
        } else if (!InputValidator.isValidLength(nickname)) {
            showToast(getString(R.string.register_message_nickname_error));
            return false;
        } else if (!InputValidator.isValidPassword(password)) {
            showToast(getString(R.string.base_message_password_error));
            return false;
        } else if (!InputValidator.isNotBlank(code)) {
            showToast(getString(R.string.register_message_code_error));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reached through the debounced btn_register listener; nothing is sent unless validateForm
     * returns true.
     */
    @OnClick(R.id.btn_register) public void onRegister() {
        if (validateForm()) {
            // Fields are read again here rather than reused from validateForm; mobile and
            // countryCode are read the same way as in the send-code step.
            Map<String, String> registerForm = new HashMap<>();
            registerForm.put("mobile", celMobile.getEditText());
            registerForm.put("countryCode", celMobile.getAreaCode());
            registerForm.put("password", celPassword.getEditText());
            registerForm.put("nickname", celNickname.getEditText());
            registerForm.put("code", celVerifyCode.getEditText());

            // Unlike the send-code chain, this uses subscribeOn, so the whole request is
            // subscribed on an io thread.
            accountRepository.registerByMobile(registerForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JSONObject>lifecycle())
                    .subscribe(new ApiSubscriber() {
                        @Override public void onNext(Object o) {
                            handleRegisterResult((JSONObject) o);
                        }

                        // Moves on to real-name verification with false as its flag, then
                        // finishes, so back does not return to the filled form.
                        public void handleRegisterResult(JSONObject data) {
                            super.onNext(data);
                            RealNameVerifiedActivity.start(RegisterAccountActivity.this, false);
                            finish();
                        }

                        // On failure the form stays open with its input intact, and only the error
                        // message is shown.
                        @Override public void onError(Throwable throwable) {
                            super.onError(throwable);
                            RegisterAccountActivity.this.showToast(throwable.getMessage());
                        }
                    });
        }
    }

    /** 最终用户使用者条约 */
    public void onShowRule(View view) {
        // Opens the end-user agreement in WebViewActivity, passing the page through the "title"
        // and "url" extras.
        Intent intent = new Intent(RegisterAccountActivity.this, WebViewActivity.class);
        intent.putExtra("title", "最终用户使用许可协议");
        intent.putExtra("url", ApiUrls.getAgreementUrl());
        startActivity(intent);
    }
}
