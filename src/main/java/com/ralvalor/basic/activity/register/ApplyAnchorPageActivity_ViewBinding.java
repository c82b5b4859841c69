/*
 * Connects ApplyAnchorPageActivity to its layout for ButterKnife. The constructor finds the
 * category row and the apply button in the source view and stores the row in the activity's
 * liveCategory field. Clicks on both views are routed to the activity's handlers through
 * debouncing listeners. unbind undoes all of this and can succeed only once.
 */
package com.ralvalor.basic.activity.register;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.basic.R;
import com.ralvalor.basic.widget.ItemView;

public class ApplyAnchorPageActivity_ViewBinding implements Unbinder {
  private ApplyAnchorPageActivity target;

  private View liveCategoryView;
  private View nextButtonView;

  public ApplyAnchorPageActivity_ViewBinding(ApplyAnchorPageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the layout. The description string names the
    // field and the method it was wanted for.
    view = Utils.findRequiredView(source, R.id.live_category, "field 'liveCategory' and method 'onSelectLiveCategoryClick'");
    target.liveCategory = Utils.castView(view, R.id.live_category, "field 'liveCategory'", ItemView.class);
    liveCategoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectLiveCategoryClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_apply, "method 'onNextClick'");
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ApplyAnchorPageActivity target = this.target;
    // target is cleared on the first unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveCategory = null;

    // Removing the listeners stops the views from holding handlers that call back into the
    // activity.
    liveCategoryView.setOnClickListener(null);
    liveCategoryView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
