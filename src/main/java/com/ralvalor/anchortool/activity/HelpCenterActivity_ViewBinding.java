/*
 * ButterKnife binding for HelpCenterActivity. It stores the web view in mWebView and sends taps on
 * the feedback and call views to the activity's single onClick, which has to tell them apart by
 * the view it receives. unbind clears the field and both listeners, and throws if called a second
 * time.
 */
package com.ralvalor.anchortool.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.anchortool.R;

public class HelpCenterActivity_ViewBinding implements Unbinder {
    private HelpCenterActivity target;

    private View viewFeedback;
    private View viewCall;

    public HelpCenterActivity_ViewBinding (final HelpCenterActivity target, View source) {
        this.target = target;

        View view;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'mWebView'", WebView.class);
        // These two views are not stored in activity fields. Only the binding keeps them, so
        // unbind can remove their listeners.
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_call, "method 'onClick'");
        viewCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        HelpCenterActivity target = this.target;
        if (target == null) {
            // Reached on a second unbind, since the first one already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mWebView = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewCall.setOnClickListener(null);
        viewCall = null;
    }
}
