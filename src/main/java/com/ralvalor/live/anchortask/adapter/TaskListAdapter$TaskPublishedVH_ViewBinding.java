/*
 * Extends the base row binding for a published-task holder with the rank text view; its unbind
 * clears the rank field and its own target, then hands off to the base unbind, which clears the
 * shared fields.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskListAdapter$TaskPublishedVH_ViewBinding extends TaskListAdapter$BaseTaskVH_ViewBinding {
  private TaskListAdapter.TaskPublishedVH target;

  public TaskListAdapter$TaskPublishedVH_ViewBinding(TaskListAdapter.TaskPublishedVH target, View source) {
    super(target, source);
    this.target = target;
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tvRank'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskListAdapter.TaskPublishedVH target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvRank = null;
    super.unbind();
  }
}
