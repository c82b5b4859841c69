/*
 * Connects RetrieveSetupPageFragment to its layout. Both password fields are looked up and
 * assigned, and clicks on the submit view go to onSubmit through a debouncing listener. unbind
 * clears the fields and the listener.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.CodeEditLayout;

public class RetrieveSetupPageFragment_ViewBinding implements Unbinder {
    private RetrieveSetupPageFragment target;

    private View submitView;

    public RetrieveSetupPageFragment_ViewBinding(final RetrieveSetupPageFragment target, View source) {
        this.target = target;

        View view;
        target.newPassword = Utils.findRequiredViewAsType(source, R.id.retrieve_setup_password, "field 'newPassword'", CodeEditLayout.class);
        target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.retrieve_setup_password2, "field 'confirmPassword'", CodeEditLayout.class);
        // The submit view is found without a type check because only its click is used; it is kept
        // for unbind.
        view = Utils.findRequiredView(source, R.id.retrieve_setup_submit, "method 'onSubmit'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmit();
            }
        });
    }

    @Override
    public void unbind() {
        RetrieveSetupPageFragment target = this.target;
        // Clearing target first makes any later unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.newPassword = null;
        target.confirmPassword = null;

        submitView.setOnClickListener(null);
        submitView = null;
    }
}
