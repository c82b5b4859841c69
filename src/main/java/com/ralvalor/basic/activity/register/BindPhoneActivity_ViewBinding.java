/*
 * Connects BindPhoneActivity to its layout for ButterKnife. Both CodeEditLayout fields are found
 * and cast in one step. The verify button is stored as btnBind and given a debouncing listener
 * that calls bindPhone. The send-code button gets no listener here, because the activity registers
 * itself with vCodeEditLayout in observeInputs.
 */
package com.ralvalor.basic.activity.register;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.CodeEditLayout;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  private View bindButtonView;

  public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
    // CodeEditLayout.
    target.mobileEditLayout = Utils.findRequiredViewAsType(source, R.id.bind_phone_mobile_edit_layout, "field 'mobileEditLayout'", CodeEditLayout.class);
    target.vCodeEditLayout = Utils.findRequiredViewAsType(source, R.id.bind_phone_code_edit_layout, "field 'vCodeEditLayout'", CodeEditLayout.class);
    view = Utils.findRequiredView(source, R.id.bind_phone_verify, "field 'btnBind' and method 'bindPhone'");
    target.btnBind = Utils.castView(view, R.id.bind_phone_verify, "field 'btnBind'", Button.class);
    bindButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bindPhone();
      }
    });
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // target is cleared on the first unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Callbacks that arrive after unbind find these fields null. The activity's callbacks check
    // mobileEditLayout and vCodeEditLayout for null before using them.
    target.mobileEditLayout = null;
    target.vCodeEditLayout = null;
    target.btnBind = null;

    bindButtonView.setOnClickListener(null);
    bindButtonView = null;
  }
}
