/*
 * Binds an unpublished-task holder: on top of the base fields it finds the status check box and
 * routes its check changes to onChecked, debounced clicks on the settings icon to onSettingsClick,
 * and debounced clicks on the row root to onItemClick. It keeps each listened view so unbind can
 * detach the listeners before calling the base unbind.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskListAdapter$TaskUnPublishedVH_ViewBinding extends TaskListAdapter$BaseTaskVH_ViewBinding {
  private TaskListAdapter.TaskUnPublishedVH target;
  private View statusView;
  private View settingsView;
  private View rootView;

  public TaskListAdapter$TaskUnPublishedVH_ViewBinding(final TaskListAdapter.TaskUnPublishedVH target, View source) {
    super(target, source);
    this.target = target;
    // The check box view is found once and serves both as the field and as the listener's source.
    View view = Utils.findRequiredView(source, R.id.cb_status, "field 'cbStatus' and method 'onChecked'");
    target.cbStatus = Utils.castView(view, R.id.cb_status, "field 'cbStatus'", CheckBox.class);
    this.statusView = view;
    ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
          target.onChecked();
        }
      });
    view = Utils.findRequiredView(source, R.id.iv_task_settings, "method 'onSettingsClick'");
    this.settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onSettingsClick(v);
        }
      });
    view = Utils.findRequiredView(source, R.id.rl_root, "method 'onItemClick'");
    this.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onItemClick();
        }
      });
  }

  @Override
  public void unbind() {
    TaskListAdapter.TaskUnPublishedVH target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.cbStatus = null;
    ((CompoundButton)this.statusView).setOnCheckedChangeListener(null);
    this.statusView = null;
    this.settingsView.setOnClickListener(null);
    this.settingsView = null;
    this.rootView.setOnClickListener(null);
    this.rootView = null;
    super.unbind();
  }
}
