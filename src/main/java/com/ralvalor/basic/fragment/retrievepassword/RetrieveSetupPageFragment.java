/*
 * Last input step of recovery. It checks that the new password and its repeat are valid and equal,
 * then sends them to resetPassword with identityKey from the fragment's arguments. Success posts
 * BundleEvent code 3 with no Bundle; failure shows the error message.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.basic.R;
import com.ralvalor.basic.api.UserApi;
import com.ralvalor.basic.event.BundleEvent;
import com.ralvalor.basic.fragment.LayoutFragment;
import com.ralvalor.basic.util.InputValidator;
import com.ralvalor.basic.widget.CodeEditLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RetrieveSetupPageFragment extends LayoutFragment {
    @BindView(R.id.retrieve_setup_password)
    CodeEditLayout newPassword;
    @BindView(R.id.retrieve_setup_password2)
    CodeEditLayout confirmPassword;

    UserApi userApi;

    /**
     * Copied from getArguments in setupViews, which runs once per fragment; null when no Bundle
     * was given.
     */
    Bundle arguments;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_retrieve_page_setup;
    }

    @Override
    public void setupViews() {
        arguments = getArguments();
    }


    public static RetrieveSetupPageFragment newInstance(UserApi userApi,Bundle bundle){
        RetrieveSetupPageFragment fragment = new RetrieveSetupPageFragment();
        fragment.userApi = userApi;
        fragment.setArguments(bundle);
        return fragment;
    }


    @OnClick(R.id.retrieve_setup_submit)
    public void onSubmit() {
        if (!validateInputs()) {
            return;
        }

        // Without arguments there is no identityKey to send, so the click ends silently even after
        // the checks pass.
        if (arguments == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // identityKey is the value the verify page adds after a successful code check; a missing
        // key is sent as "".
        map.put("identityKey", arguments.getString("identityKey", ""));
        map.put("password", getEditText(newPassword));
        map.put("confirm_password", getEditText(confirmPassword));
        userApi.resetPassword(map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        super.onNext(jsonObject);

                        // Receivers of code 3 get a null Bundle and must not read from it.
                        EventBus.getDefault().post(new BundleEvent(3, null));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showToast(e.getMessage());
                    }
                });
    }

    private boolean validateInputs() {
        // Each password must pass isValidPassword before the two are compared, so two different
        // but invalid entries show the format message, not the mismatch message.
        String password = getEditText(newPassword);
        String confirmText = getEditText(confirmPassword);
        if (!InputValidator.isValidPassword(password)) {
            showToast(getString(R.string.base_message_password_error));
            return false;
        }
        if (!InputValidator.isValidPassword(confirmText)) {
            showToast(getString(R.string.base_message_password_error));
            return false;
        }
        if (!password.equals(confirmText)) {
            showToast(getString(R.string.retrieve_setup_password_dif));
            return false;
        }
        return true;
    }

    /**
     * Null text becomes "", so the equals call in validateInputs never runs on null.
     */
    private String getEditText(CodeEditLayout layout) {
        String newText = layout.getEditText();
        return newText == null ? "" : newText;
    }
}
