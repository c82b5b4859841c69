/*
 * ButterKnife-style binder that looks up four required views in source and stores each in the
 * matching field of FilterPopupWindow. Each lookup throws if its id is missing or the view has
 * another type.
 */
package com.ralvalor.live.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class FilterPopupWindow_ViewBinding implements Unbinder {
  private FilterPopupWindow target;

  public FilterPopupWindow_ViewBinding(FilterPopupWindow target, View source) {
    this.target = target;

    target.rgFilterBeauty = Utils.findRequiredViewAsType(source, R.id.rg_filter_beauty, "field 'rgFilterBeauty'", RadioGroup.class);
    target.filterListView = Utils.findRequiredViewAsType(source, R.id.filter_listView, "field 'filterListView'", RecyclerView.class);
    target.sbBeautify = Utils.findRequiredViewAsType(source, R.id.sb_beautify, "field 'sbBeautify'", SeekBar.class);
    target.sbBrightness = Utils.findRequiredViewAsType(source, R.id.sb_brightness, "field 'sbBrightness'", SeekBar.class);
  }

  @Override
  public void unbind() {
    FilterPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind call fails instead of running again.
    this.target = null;

    // All four fields are set to null, so the popup must not touch these views after unbinding.
    target.rgFilterBeauty = null;
    target.filterListView = null;
    target.sbBeautify = null;
    target.sbBrightness = null;
  }
}
