/*
 * ButterKnife-style binder that stores the dialog's tab bar and pager from source into its fields.
 * unbind clears them once and throws if called again.
 */
package com.ralvalor.live.widgets;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class FilterBeautyDialogFragment_ViewBinding implements Unbinder {
  private FilterBeautyDialogFragment target;

  public FilterBeautyDialogFragment_ViewBinding(FilterBeautyDialogFragment target, View source) {
    this.target = target;

    // The lookup throws if source has no view with this id or the view has another type.
    target.tlNav = Utils.findRequiredViewAsType(source, R.id.tl_nav, "field 'tlNav'", TabLayout.class);
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FilterBeautyDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail.
    this.target = null;

    target.tlNav = null;
    target.vpContainer = null;
  }
}
