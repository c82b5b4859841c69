/*
 * Looks up the gift icon, gift count and task name views of a TaskListAdapter.BaseTaskVH row by id
 * in the source view and stores them in the holder's fields, then nulls those fields on unbind.
 * Subclass bindings run this constructor first through super and this unbind last.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class TaskListAdapter$BaseTaskVH_ViewBinding implements Unbinder {
  private TaskListAdapter.BaseTaskVH target;

  public TaskListAdapter$BaseTaskVH_ViewBinding(TaskListAdapter.BaseTaskVH target, View source) {
    this.target = target;
    target.ivGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'ivGift'", FrescoImage.class);
    target.tvGiftNum = Utils.findRequiredViewAsType(source, R.id.tv_gift_num, "field 'tvGiftNum'", TextView.class);
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskListAdapter.BaseTaskVH target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail at the check above.
    this.target = null;
    target.ivGift = null;
    target.tvGiftNum = null;
    target.tvTaskName = null;
  }
}
