/*
 * Routes clicks on the success button to the fragment's reLogin, with debouncing, and removes that
 * listener in unbind.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;

public class RetrieveSuccessPageFragment_ViewBinding implements Unbinder {
    private RetrieveSuccessPageFragment target;

    private View reLoginView;

    public RetrieveSuccessPageFragment_ViewBinding(final RetrieveSuccessPageFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no retrieve_success_button.
        view = Utils.findRequiredView(source, R.id.retrieve_success_button, "method 'reLogin'");
        reLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reLogin();
            }
        });
    }

    @Override
    public void unbind() {
        // No view fields are bound here, so unbind only clears target and the button listener; a
        // second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


        reLoginView.setOnClickListener(null);
        reLoginView = null;
    }
}
