/*
 * Looks up the five views of one gift grid cell in the source view and stores them into the
 * matching fields of a GiftViewHolder, then sets those fields back to null on unbind. Every lookup
 * is required, so a layout missing any of these ids fails while the holder is being built rather
 * than later when a cell is bound.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

/**
 * Binds one grid cell's views to its GiftViewHolder by view id.
 */
public class AnchorTaskAddDialog$GiftListAdapter$GiftViewHolder_ViewBinding implements Unbinder {
  private AnchorTaskAddDialog.GiftListAdapter.GiftViewHolder target;

  public AnchorTaskAddDialog$GiftListAdapter$GiftViewHolder_ViewBinding(
      AnchorTaskAddDialog.GiftListAdapter.GiftViewHolder target, View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.anchor_task_dialog_gift_item_icon, "field 'mIcon'", FrescoImage.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.anchor_task_dialog_gift_item_name, "field 'mName'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.anchor_task_dialog_gift_item_price, "field 'mPrice'", TextView.class);
    target.rightLine = Utils.findRequiredView(source, R.id.anchor_task_dialog_gift_item_line_right, "field 'rightLine'");
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.anchor_task_dialog_gift_item, "field 'mRootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AnchorTaskAddDialog.GiftListAdapter.GiftViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks this binding as spent, so a second unbind throws on
    // the line above instead of clearing again.
    this.target = null;

    target.mIcon = null;
    target.mName = null;
    target.mPrice = null;
    target.rightLine = null;
    target.mRootView = null;
  }
}
