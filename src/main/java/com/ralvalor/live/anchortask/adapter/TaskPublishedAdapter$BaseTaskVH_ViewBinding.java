/*
 * Stores the task name text and gift icon views of a TaskPublishedAdapter.BaseTaskVH, looked up by
 * id in the row view, and nulls them on unbind. Both row bindings call this constructor first and
 * this unbind last; unbind can run once, as target is cleared before the fields.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class TaskPublishedAdapter$BaseTaskVH_ViewBinding implements Unbinder {
  private TaskPublishedAdapter.BaseTaskVH target;

  public TaskPublishedAdapter$BaseTaskVH_ViewBinding(TaskPublishedAdapter.BaseTaskVH target, View source) {
    this.target = target;
    target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
    target.ivGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'ivGift'", FrescoImage.class);
  }

  @Override
  public void unbind() {
    TaskPublishedAdapter.BaseTaskVH target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvTaskName = null;
    target.ivGift = null;
  }
}
