/*
 * Connects RetrieveVerifyPageFragment to its layout. The constructor looks up the type label and
 * the code input by id and stores them in the fragment's fields. It also wires the submit view to
 * checkVerifyCode through a listener that filters rapid repeat clicks. unbind reverses this,
 * clearing the fields and the click listener so the view tree no longer holds the fragment, and it
 * may run only once per binding.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.CodeEditLayout;

public class RetrieveVerifyPageFragment_ViewBinding implements Unbinder {
  private RetrieveVerifyPageFragment target;

  private View submitView;

  public RetrieveVerifyPageFragment_ViewBinding(final RetrieveVerifyPageFragment target,
      View source) {
    this.target = target;

    View view;
    target.tvType = Utils.findRequiredViewAsType(source, R.id.retrieve_verify_type_address, "field 'tvType'", TextView.class);
    target.celCode = Utils.findRequiredViewAsType(source, R.id.retrieve_verify_code, "field 'celCode'", CodeEditLayout.class);
    // findRequiredView throws if the id is absent; the submit view is kept only so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.retrieve_verify_submit, "method 'checkVerifyCode'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkVerifyCode();
      }
    });
  }

  @Override
  public void unbind() {
    RetrieveVerifyPageFragment target = this.target;
    // Nulling target first makes a second unbind fail fast here instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvType = null;
    target.celCode = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
