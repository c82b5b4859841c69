/*
 * Looks up SampleResultActivity's six views by id. It wires clicks on app_status_desc, bt_sure and
 * tv_prompt to onApplyStatusDesc, onBtnClick and onReCertificationClick. Each clickable view is
 * found once, cast into its field, and kept as a raw View so unbind can detach its listener.
 * unbind nulls the target's fields and all three listeners, and it throws IllegalStateException if
 * called a second time.
 */
package com.ralvalor.basic.activity.register;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.LoadingView;
import com.ralvalor.basic.R;

public class SampleResultActivity_ViewBinding implements Unbinder {
  private SampleResultActivity target;

  /**
   * These three Views are kept only for unbind, which must remove their click listeners after the
   * target reference is dropped.
   */
  private View appStatusDescView;

  private View btSureView;

  private View tvPromptView;

  public SampleResultActivity_ViewBinding(final SampleResultActivity target, View source) {
    this.target = target;

    View view;
    target.appStatus = Utils.findRequiredViewAsType(source, R.id.app_status, "field 'appStatus'", TextView.class);
    // Uses findRequiredView and then castView rather than findRequiredViewAsType, because the same
    // View also receives a click listener. A missing id or wrong type fails with the quoted
    // description.
    view = Utils.findRequiredView(source, R.id.app_status_desc, "field 'appStatusDesc' and method 'onApplyStatusDesc'");
    target.appStatusDesc = Utils.castView(view, R.id.app_status_desc, "field 'appStatusDesc'", TextView.class);
    appStatusDescView = view;
    // Debounced like the other two handlers, so a quick double tap does not start the next
    // activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplyStatusDesc(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_sure, "field 'btSure' and method 'onBtnClick'");
    target.btSure = Utils.castView(view, R.id.bt_sure, "field 'btSure'", Button.class);
    btSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_prompt, "field 'tvPrompt' and method 'onReCertificationClick'");
    target.tvPrompt = Utils.castView(view, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
    tvPromptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReCertificationClick(v);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    SampleResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before its fields are cleared, so a repeated unbind stops at the check
    // above.
    this.target = null;

    target.appStatus = null;
    target.appStatusDesc = null;
    target.btSure = null;
    target.tvPrompt = null;
    target.container = null;
    target.loadingView = null;

    appStatusDescView.setOnClickListener(null);
    appStatusDescView = null;
    btSureView.setOnClickListener(null);
    btSureView = null;
    tvPromptView.setOnClickListener(null);
    tvPromptView = null;
  }
}
