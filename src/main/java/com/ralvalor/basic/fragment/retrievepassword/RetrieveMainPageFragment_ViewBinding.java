/*
 * Connects RetrieveMainPageFragment to its layout. The constructor looks up the two input layouts
 * and the captcha image, assigns them to the fragment's fields, and routes clicks on the captcha
 * image and the next button to refreshVerifyCode and onNextClick. unbind reverses all of this
 * once.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.CodeEditLayout;

public class RetrieveMainPageFragment_ViewBinding implements Unbinder {
    private RetrieveMainPageFragment target;

    private View fiVerifyCodeView;
    private View nextButtonView;

    public RetrieveMainPageFragment_ViewBinding(final RetrieveMainPageFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if source lacks the id or the view has the wrong type; the text names
        // the member for that message.
        target.celAccount = Utils.findRequiredViewAsType(source, R.id.cel_account, "field 'celAccount'", CodeEditLayout.class);
        target.celVerifyCode = Utils.findRequiredViewAsType(source, R.id.cel_verify_code, "field 'celVerifyCode'", CodeEditLayout.class);
        view = Utils.findRequiredView(source, R.id.fi_verify_code, "field 'fiVerifyCode' and method 'refreshVerifyCode'");
        target.fiVerifyCode = Utils.castView(view, R.id.fi_verify_code, "field 'fiVerifyCode'", FrescoImage.class);
        // The raw view is kept so that unbind can remove its listener.
        fiVerifyCodeView = view;
        // DebouncingOnClickListener drops further clicks that arrive right after one it has
        // handled, so a double tap does not start two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refreshVerifyCode();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        RetrieveMainPageFragment target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.celAccount = null;
        target.celVerifyCode = null;
        target.fiVerifyCode = null;

        fiVerifyCodeView.setOnClickListener(null);
        fiVerifyCodeView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
