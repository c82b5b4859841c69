/*
 * Binds an anchor-task row of TaskPublishedAdapter: beyond the base icon and name it finds the
 * operate button, the status and progress texts and the progress bar, and sends debounced clicks
 * on the operate button to onOperateClick. The operate view is kept so unbind can remove its
 * listener; unbind clears this class's fields and listener before running the base unbind.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskPublishedAdapter$AnchorTaskVH_ViewBinding extends TaskPublishedAdapter$BaseTaskVH_ViewBinding {
  private TaskPublishedAdapter.AnchorTaskVH target;
  private View operateView;

  public TaskPublishedAdapter$AnchorTaskVH_ViewBinding(final TaskPublishedAdapter.AnchorTaskVH target, View source) {
    super(target, source);
    this.target = target;
    View view = Utils.findRequiredView(source, R.id.ib_operate, "field 'ibOperate' and method 'onOperateClick'");
    target.ibOperate = Utils.castView(view, R.id.ib_operate, "field 'ibOperate'", ImageButton.class);
    this.operateView = view;
    // The debouncing listener can ignore a rapid repeat click, so a quick double tap need not
    // reach onOperateClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onOperateClick();
        }
      });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.pbTask = Utils.findRequiredViewAsType(source, R.id.pb_task, "field 'pbTask'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TaskPublishedAdapter.AnchorTaskVH target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.ibOperate = null;
    target.tvStatus = null;
    target.tvProgress = null;
    target.pbTask = null;
    this.operateView.setOnClickListener(null);
    this.operateView = null;
    super.unbind();
  }
}
