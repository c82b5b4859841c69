/*
 * Connects a ThresholdDialog to its inflated views. The constructor looks up the price field and
 * the prompt by id and sets both. It also attaches click listeners to cancel and confirm that
 * forward to onViewClicked. unbind reverses all of this and may run only once.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

/**
 * Binds ThresholdDialog's price field and prompt; cancel and confirm both call onViewClicked with
 * the tapped view.
 */
public class ThresholdDialog_ViewBinding implements Unbinder {
  private ThresholdDialog target;

  private View viewCancel;
  private View viewSure;

  public ThresholdDialog_ViewBinding(final ThresholdDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.etGiftPrice = Utils.findRequiredViewAsType(source, R.id.et_gift_price, "field 'etGiftPrice'", EditText.class);
    target.tvMinPricePrompt = Utils.findRequiredViewAsType(source, R.id.tv_min_price_prompt, "field 'tvMinPricePrompt'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    viewCancel = view;
    // DebouncingOnClickListener drops a click that comes too soon after another, so a double tap
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sure, "method 'onViewClicked'");
    viewSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ThresholdDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etGiftPrice = null;
    target.tvMinPricePrompt = null;

    // Clearing the listeners means the views no longer reach the dialog through these anonymous
    // classes.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewSure.setOnClickListener(null);
    viewSure = null;
  }
}
