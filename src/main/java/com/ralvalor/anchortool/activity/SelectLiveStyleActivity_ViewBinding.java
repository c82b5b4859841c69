/*
 * Connects SelectLiveStyleActivity's annotated fields and its confirm handler to views in a given
 * root view. The constructor looks up and casts the radio group, prompt and confirm button, then
 * routes confirm clicks through a debouncing listener to onSureClick. unbind reverses this by
 * clearing the fields and the listener, and it may run only once.
 */
package com.ralvalor.anchortool.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.anchortool.R;

/**
 * 这个类是SelectLiveStyleActivity 的View绑定
 */

public class SelectLiveStyleActivity_ViewBinding implements Unbinder {
    private SelectLiveStyleActivity target;

    /**
     * Kept so that unbind can detach the click listener after the activity's field has been
     * cleared.
     */
    private View sureButtonView;

    public SelectLiveStyleActivity_ViewBinding(final SelectLiveStyleActivity target, View source) {
        this.target = target;

        target.rgLiveType = Utils.findRequiredViewAsType(source, R.id.rg_live_type, "field 'rgLiveType'", RadioGroup.class);
        target.tvRulePrompt = Utils.findRequiredViewAsType(source, R.id.tv_rule_prompt, "field 'tvRulePrompt'", TextView.class);
        // The description names both the field and the method, so the required-view error points
        // to both users of bt_sure.
        View view = Utils.findRequiredView(source, R.id.bt_sure, "field 'btSure' and method 'onSureClick'");
        target.btSure = Utils.castView(view, R.id.bt_sure, "field 'btSure'", Button.class);
        sureButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSureClick();
            }
        });
    }

    @Override
    public void unbind() {
        SelectLiveStyleActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (null == target) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rgLiveType = null;
        target.tvRulePrompt = null;
        target.btSure = null;

        sureButtonView.setOnClickListener(null);
        sureButtonView = null;

    }
}
