/*
 * ButterKnife-style binder that stores the popup's function list view from source into its field.
 * unbind clears it once and throws on a second call.
 */
package com.ralvalor.live.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class FuncPopupWindow_ViewBinding implements Unbinder {
  private FuncPopupWindow target;

  public FuncPopupWindow_ViewBinding(FuncPopupWindow target, View source) {
    this.target = target;

    // The lookup throws if no view with this id and type exists in source.
    target.funcListView = Utils.findRequiredViewAsType(source, R.id.func_listView, "field 'funcListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FuncPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.funcListView = null;
  }
}
