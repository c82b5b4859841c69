/*
 * Collects a real name and an ID card number, checks their shape on the device, and then follows
 * one of two paths chosen by the isArtificial extra. The manual path posts both fields and goes
 * straight to the result page. The credit path asks the server for a check URL, opens it in
 * WebViewActivity for a result, and goes to the result page when that page returns. showResult
 * always finishes this screen, so it never stays on the back stack.
 */
package com.ralvalor.basic.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.basic.R;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.activity.WebViewActivity;
import com.ralvalor.basic.api.UserApi;
import com.ralvalor.basic.util.ApiUrls;
import com.ralvalor.basic.widget.CodeEditLayout;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Identity form of the real-name check: real name and ID card number. With Zhima credit
 * (isArtificial false) the server gives the address of the credit check, opened in a web page;
 * with manual review (isArtificial true) the data goes to the reviewers. Either way the result page
 * (SampleResultActivity) follows.
 */
public class PersonalInformationActivity extends BasicBusinessActivity {
    /**
     * Matched only in onActivityResult, to tell the credit check page's return apart.
     */
    private static final int REQUEST_CERT_PAGE = 1006;
    private boolean isArtificial;
    private CodeEditLayout nameLayout;
    private CodeEditLayout idCardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        // When the extra is missing it defaults to false, which selects the credit path and its
        // title.
        isArtificial = getIntent().getBooleanExtra("isArtificial", false);
        setNavigationTitle(isArtificial ? R.string.verified_result_title_artificial : R.string.verified_result_title);
        nameLayout = (CodeEditLayout) findViewById(R.id.cel_id_card_name);
        idCardLayout = (CodeEditLayout) findViewById(R.id.cel_id_card_no);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    private void onSubmit() {
        // Trimmed, so input made only of spaces counts as empty and stray spaces do not fail the
        // ID pattern.
        String name = nameLayout.getEditText().trim();
        String idCardNo = idCardLayout.getEditText().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入真实姓名");
            return;
        }
        // Only the shape is checked: exactly 18 characters, seventeen digits and then a digit, X
        // or x. A 15-digit number or one with a space inside is rejected with a toast.
        if (!idCardNo.matches("\\d{17}[\\dXx]")) {
            showToast("请输入正确的身份证号");
            return;
        }
        if (isArtificial) {
            Map<String, Object> data = new HashMap<>();
            data.put("idCardName", name);
            data.put("idCardNo", idCardNo);
            // The map keys are the field names sent for manual review. Both values are the trimmed
            // strings checked above.
            UserApi.ApiHolder.getInstance().submitCertData(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JSONObject>lifecycle())
                    .subscribe(new ApiSubscriber<JSONObject>() {
                        // The JSON body is not read. Any successful reply leads to the result
                        // page.
                        @Override
                        public void onNext(JSONObject json) {
                            showResult();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base handling runs first, then the error's message is shown as a
                            // toast. The form stays open so the user can retry.
                            super.onError(e);
                            showToast(e.getMessage());
                        }
                    });
        } else {
            // The return URL tells the server where the check page goes back to when it is done.
            UserApi.ApiHolder.getInstance().requestCertUrl(name, idCardNo, ApiUrls.getCertReturnUrl())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JSONObject>lifecycle())
                    .subscribe(new ApiSubscriber<JSONObject>() {
                        @Override
                        public void onNext(JSONObject json) {
                            Intent intent = new Intent(PersonalInformationActivity.this, WebViewActivity.class);
                            intent.putExtra("title", getString(R.string.verified_result_title));
                            // optString does not throw when "url" is absent, so a reply without it
                            // still opens the page.
                            intent.putExtra("url", json.optString("url"));
                            intent.putExtra("showShare", false);
                            // Started for a result so that leaving the page triggers
                            // onActivityResult below.
                            startActivityForResult(intent, REQUEST_CERT_PAGE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            showToast(e.getMessage());
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored: any return from the check page, including the back key, leads to
        // the result page.
        if (requestCode == REQUEST_CERT_PAGE) {
            showResult();
        }
    }

    /**
     * finish removes this form, so back from the result page skips it.
     */
    private void showResult() {
        Intent intent = new Intent();
        intent.setClass(this, SampleResultActivity.class);
        startActivity(intent);
        finish();
    }
}
