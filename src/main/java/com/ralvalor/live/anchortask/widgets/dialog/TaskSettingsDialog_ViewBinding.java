/*
 * Connects TaskSettingsDialog to its layout. The list, the rule prompt, the add and publish
 * buttons and the invite notice are looked up by id into the dialog's fields. Five views get click
 * listeners that call showRule, addTask, publishTask, enterTaskInvitationPage and onDismissDialog.
 * The clicked views are held in fields of their own so unbind can remove those listeners after
 * clearing the dialog's fields, and a second unbind throws.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskSettingsDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks the bindings as already cleared.
   */
  private TaskSettingsDialog target;

  private View closeView;
  private View rulePromptView;
  private View publishTaskView;
  private View addTaskView;
  private View inviteNoticeView;

  public TaskSettingsDialog_ViewBinding(final TaskSettingsDialog target, View source) {
    this.target = target;

    View view;
    // The list only needs a field, so findRequiredViewAsType finds it and casts it in one call,
    // throwing if the id is missing or the type differs.
    target.taskList = Utils.findRequiredViewAsType(source, R.id.task_list, "field 'taskList'", RecyclerView.class);
    // The rule prompt is both a bound field and a click target, so the found view is cast into the
    // field and also kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_rule_prompt, "field 'tvRulePrompt' and method 'showRule'");
    target.tvRulePrompt = Utils.castView(view, R.id.tv_rule_prompt, "field 'tvRulePrompt'", TextView.class);
    rulePromptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRule();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_add_task, "field 'ibAddTask' and method 'addTask'");
    target.ibAddTask = Utils.castView(view, R.id.ib_add_task, "field 'ibAddTask'", ImageButton.class);
    addTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTask();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_publish_task, "field 'ibPublishTask' and method 'publishTask'");
    target.ibPublishTask = Utils.castView(view, R.id.ib_publish_task, "field 'ibPublishTask'", ImageButton.class);
    publishTaskView = view;
    // Debouncing drops a repeat tap that arrives before the first one has been handled, which
    // keeps a double tap from sending the publish request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publishTask();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_task_invite_notice, "field 'tvTaskInviteNotice' and method 'enterTaskInvitationPage'");
    target.tvTaskInviteNotice = Utils.castView(view, R.id.tv_task_invite_notice, "field 'tvTaskInviteNotice'", TextView.class);
    inviteNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterTaskInvitationPage();
      }
    });
    // The close icon is only a click target and has no field in the dialog.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onDismissDialog'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissDialog();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulls target before anything else, so calling unbind a second time throws
    // IllegalStateException instead of touching views that were already cleared.
    TaskSettingsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskList = null;
    target.tvRulePrompt = null;
    target.ibAddTask = null;
    target.ibPublishTask = null;
    target.tvTaskInviteNotice = null;

    // Each listener is detached before its view reference is dropped, so the views stop calling
    // into the dialog.
    rulePromptView.setOnClickListener(null);
    rulePromptView = null;
    addTaskView.setOnClickListener(null);
    addTaskView = null;
    publishTaskView.setOnClickListener(null);
    publishTaskView = null;
    inviteNoticeView.setOnClickListener(null);
    inviteNoticeView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
