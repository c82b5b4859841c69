/*
 * Middle step of recovery. It shows where the code goes, asks the server for a code through
 * verifyFindPasswordCode, then sends the typed code to the same endpoint. On success, identityKey
 * from the reply is added to the arguments Bundle, which is posted as BundleEvent code 2. Both
 * requests take findpwdKey and type from the arguments, so nothing is sent when no arguments were
 * given.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

public class RetrieveVerifyPageFragment extends LayoutFragment {
    @BindView(R.id.retrieve_verify_type_address)
    TextView tvType;
    @BindView(R.id.retrieve_verify_code)
    CodeEditLayout celCode;

    UserApi userApi ;

    /**
     * Set from getArguments in setupViews; checkVerifyCode writes identityKey into it.
     */
    Bundle arguments;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_retrieve_page_verify;
    }


    @Override
    public void setupViews() {
        arguments = getArguments();
        if (arguments != null) {
            // The type value is used as a key. With type "mobile", the text shown is the entry
            // stored under "mobile", such as the number the main page returned; a missing entry
            // shows an empty text.
            String type = arguments.getString("type", "");
            tvType.setText(arguments.getString(type, ""));
        }
        // The code field's send button calls sendVerifyCode; this listener is attached even when
        // arguments is null.
        celCode.setOnClickSendCodeBtnListener(new CodeEditLayout.OnSendCodeClickListener() {
            @Override
            public void onClickSendCodeBtn(View view) {
                sendVerifyCode();
            }
        });
    }

    public static RetrieveVerifyPageFragment newInstance(UserApi userApi,Bundle bundle){
        RetrieveVerifyPageFragment fragment = new RetrieveVerifyPageFragment();
        fragment.userApi = userApi;
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Differs from the request in checkVerifyCode only by lacking the code entry.
     */
    private void sendVerifyCode() {
        if (arguments == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("findpwdKey", arguments.getString("findpwdKey", ""));
        map.put("type", arguments.getString("type", ""));
        userApi.verifyFindPasswordCode(map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject o) {
                        super.onNext(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, resetSendButton is called on the code field before the error
                        // message is shown.
                        super.onError(e);
                        celCode.resetSendButton();
                        showToast(e.getMessage());
                    }
                });
    }

    @OnClick(R.id.retrieve_verify_submit)
    public void checkVerifyCode() {
        // Only emptiness is checked here; a blank code stops with a toast before any request.
        if (!validateCode()) {
            return;
        }
        if (arguments == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("findpwdKey", arguments.getString("findpwdKey", ""));
        map.put("code", getCode());
        map.put("type", arguments.getString("type", ""));
        userApi.verifyFindPasswordCode(map)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject object) {
                        super.onNext(object);
                        // identityKey is added to the arguments Bundle itself, so the posted event
                        // also carries findpwdKey, type and every earlier entry.
                        arguments.putString("identityKey", object.optString("identityKey"));
                        BundleEvent event = new BundleEvent(2, arguments);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Null text becomes "", so validateCode and the request map never see null.
     */
    private String getCode() {
        String newText = celCode.getEditText();
        return newText == null ? "" : newText;
    }

    private boolean validateCode() {
        String code = getCode();
        if (InputValidator.isNullOrBlank(code)) {
            showToast(getString(R.string.base_message_code_empty));
            return false;
        }
        return true;
    }
}
