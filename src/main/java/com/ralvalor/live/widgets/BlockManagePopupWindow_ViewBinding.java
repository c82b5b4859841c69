/*
 * ButterKnife-style binder for BlockManagePopupWindow. The constructor looks up the required views
 * in source, stores the list view in the popup's field, and puts a debounced click listener on
 * each clickable view. unbind reverses every step once.
 */
package com.ralvalor.live.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

/**
 * Binds the list field and routes clicks on both the container and the close button to
 * onCloseClick.
 */
public class BlockManagePopupWindow_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private BlockManagePopupWindow target;

  /**
   * Kept so unbind can remove its click listener.
   */
  private View containerView;

  private View closeView;

  public BlockManagePopupWindow_ViewBinding(final BlockManagePopupWindow target, View source) {
    this.target = target;

    View view;
    // The lookup throws if source has no view with this id or the view has another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cl_container, "method 'onCloseClick'");
    containerView = view;
    // The debouncing listener ignores clicks that come in rapid succession before passing one to
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    BlockManagePopupWindow target = this.target;
    // A second unbind call fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // The listeners are removed so the views no longer call back into the popup.
    containerView.setOnClickListener(null);
    containerView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
