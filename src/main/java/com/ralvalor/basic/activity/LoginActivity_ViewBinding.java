/*
 * ButterKnife binder for LoginActivity. The constructor looks up the two input fields and six
 * clickable views in the source view, keeps each clickable view, and attaches debouncing listeners
 * that forward to the activity's handlers. unbind clears the fields and listeners and can run only
 * once. The three platform buttons all call onThirdLoginClick, which picks the platform from the
 * clicked view.
 */
package com.ralvalor.basic.activity;

import android.support.design.widget.TextInputEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginView;

  private View registerView;

  private View retrieveView;

  private View qqLoginView;

  private View weiboLoginView;

  private View weixinLoginView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or of another type; the quoted name
    // identifies the field in that error.
    target.accountInput = Utils.findRequiredViewAsType(source, R.id.account_input, "field 'accountInput'", TextInputEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onLogin'");
    loginView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so one quick double tap cannot
    // start two login chains.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_new_user_register, "method 'onRegisterClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_retrieve_password, "method 'onRetrieveClick'");
    retrieveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetrieveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_QQ_Login, "method 'onThirdLoginClick'");
    qqLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so that the handler can tell the three platform buttons
        // apart by id.
        target.onThirdLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_WeiBo_Login, "method 'onThirdLoginClick'");
    weiboLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThirdLoginClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_WeiXin_Login, "method 'onThirdLoginClick'");
    weixinLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThirdLoginClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A null target marks the binding as cleared, so a second unbind throws here instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountInput = null;
    target.passwordInput = null;

    // Each stored view has its listener removed so that it no longer holds a reference to the
    // activity.
    loginView.setOnClickListener(null);
    loginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    retrieveView.setOnClickListener(null);
    retrieveView = null;
    qqLoginView.setOnClickListener(null);
    qqLoginView = null;
    weiboLoginView.setOnClickListener(null);
    weiboLoginView = null;
    weixinLoginView.setOnClickListener(null);
    weixinLoginView = null;
  }
}
