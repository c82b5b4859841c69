/*
 * Butter Knife binder that fills the dialog's five view fields from the inflated layout and clears
 * them again. Each lookup is required: a missing id or wrong view type fails with an error that
 * names the quoted field. unbind can run once per binder.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class AnchorTaskStartPerformDialog_ViewBinding implements Unbinder {
  private AnchorTaskStartPerformDialog target;

  public AnchorTaskStartPerformDialog_ViewBinding(AnchorTaskStartPerformDialog target, View source) {
    this.target = target;

    target.mClose = Utils.findRequiredViewAsType(source, R.id.anchor_task_start_perform_close, "field 'mClose'", ImageView.class);
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.anchor_task_start_perform_avatar, "field 'mUserAvatar'", FrescoImage.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.anchor_task_start_perform_nickname, "field 'mUserName'", TextView.class);
    target.mTaskName = Utils.findRequiredViewAsType(source, R.id.anchor_task_start_perform_taskname, "field 'mTaskName'", TextView.class);
    target.mTaskStatus = Utils.findRequiredViewAsType(source, R.id.anchor_task_start_perform_status, "field 'mTaskStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    AnchorTaskStartPerformDialog target = this.target;
    // Clearing target first makes a second unbind throw instead of silently touching a released
    // dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields are nulled; no click listeners are attached here, because the dialog sets its
    // own in refreshUi.
    target.mClose = null;
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mTaskName = null;
    target.mTaskStatus = null;
  }
}
