/*
 * Fills RegisterAccountActivity's five view fields by id and routes btn_register taps to
 * onRegister; unbind releases them again. Each lookup fails with the quoted description if the id
 * is missing from the layout or has another type. unbind may run only once.
 */
package com.ralvalor.basic.activity.register;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.CodeEditLayout;

public class RegisterAccountActivity_ViewBinding implements Unbinder {
  private RegisterAccountActivity target;

  /**
   * Kept so unbind can detach the click listener after the target's fields are cleared.
   */
  private View registerButton;

  public RegisterAccountActivity_ViewBinding(final RegisterAccountActivity target,
      View source) {
    this.target = target;

    View view;
    target.celMobile = Utils.findRequiredViewAsType(source, R.id.register_mobile, "field 'celMobile'", CodeEditLayout.class);
    target.celVerifyCode = Utils.findRequiredViewAsType(source, R.id.registry_phone_verifycode, "field 'celVerifyCode'", CodeEditLayout.class);
    target.celNickname = Utils.findRequiredViewAsType(source, R.id.registry_phone_nickname, "field 'celNickname'", CodeEditLayout.class);
    target.celPassword = Utils.findRequiredViewAsType(source, R.id.cel_password, "field 'celPassword'", CodeEditLayout.class);
    target.tvRule = Utils.findRequiredViewAsType(source, R.id.registry_phone_rule, "field 'tvRule'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onRegister'");
    registerButton = view;
    // Debounced so rapid repeat taps do not fire onRegister, and with it the register request,
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegister();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterAccountActivity target = this.target;
    // target is nulled right after this check, so a second unbind fails here instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.celMobile = null;
    target.celVerifyCode = null;
    target.celNickname = null;
    target.celPassword = null;
    target.tvRule = null;

    registerButton.setOnClickListener(null);
    registerButton = null;
  }
}
