/*
 * Shows the help page from the API server inside a WebView and offers two actions below it.
 * Feedback opens FeedBackActivity, and call opens the phone dialer with the service number from
 * resources. ButterKnife binds both the WebView field and the click handler, so binding has to
 * happen after the layout is set.
 */
package com.ralvalor.anchortool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvalor.anchortool.R;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.util.ApiUrls;

/**
 * 帮助中心: the help page in a WebView, with buttons for feedback and for calling the service line.
 */
public class HelpCenterActivity extends BasicBusinessActivity {

    @BindView(R.id.wv_content)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        setNavigationTitle(R.string.help_center_title);
        // Binding needs the content view already set, and mWebView is null until this runs, so it
        // must stay before the two WebView calls.
        ButterKnife.bind(this);
        // With a plain WebViewClient set, links inside the help page load in this WebView instead
        // of being handed to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(ApiUrls.getHelpCenterUrl());
    }

    @OnClick({R.id.tv_feedback, R.id.tv_call})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.tv_call:
                // ACTION_DIAL only fills in the number in the dialer and places no call, so no
                // call permission is required.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.help_center_phone))));
                break;
        }
    }

}
