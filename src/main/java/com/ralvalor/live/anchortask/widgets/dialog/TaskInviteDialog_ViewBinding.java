/*
 * Butter Knife binder for the invite dialog. It fills the recycler and accept-prompt fields and
 * wires three clicks: accept prompt to startPlay, settings icon to showSettingsPM and back icon to
 * onBack. The settings and back icons are looked up only to attach listeners and get no field. All
 * three clickable views are kept so unbind can detach their listeners after the fields are nulled.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskInviteDialog_ViewBinding implements Unbinder {
  private TaskInviteDialog target;

  private View viewAcceptPrompt;
  private View viewBack;
  private View viewSettings;

  public TaskInviteDialog_ViewBinding(final TaskInviteDialog target, View source) {
    this.target = target;

    target.rvInviteTask = Utils.findRequiredViewAsType(source, R.id.rv_invite_task, "field 'rvInviteTask'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.rl_accept_prompt, "field 'rlAcceptPrompt' and method 'startPlay'");
    target.rlAcceptPrompt = Utils.castView(view, R.id.rl_accept_prompt, "field 'rlAcceptPrompt'", RelativeLayout.class);
    viewAcceptPrompt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startPlay();
      }
    });
    // Required like the fields, so a layout without this id fails at bind time.
    view = Utils.findRequiredView(source, R.id.iv_task_threshold_settings, "method 'showSettingsPM'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view so the popup menu anchors to the settings icon.
        target.showSettingsPM(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_back, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    TaskInviteDialog target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvInviteTask = null;
    target.rlAcceptPrompt = null;

    // Detaching the debouncing listeners stops them from calling into the released dialog.
    viewAcceptPrompt.setOnClickListener(null);
    viewAcceptPrompt = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
