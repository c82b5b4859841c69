/*
 * Connects TaskPublishedDialog to its inflated layout. Each bound view is looked up by id and
 * stored in the dialog's field. The notice, the accept prompt and the add icon get click listeners
 * that call the dialog's methods. The clicked views are also kept in fields of their own, so
 * unbind can detach the listeners after it clears the dialog's fields.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class TaskPublishedDialog_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind, which is how a second unbind is detected.
   */
  private TaskPublishedDialog target;

  private View inviteNoticeView;
  private View addView;
  private View acceptPromptView;

  public TaskPublishedDialog_ViewBinding(final TaskPublishedDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with this description naming the field and method, if the layout
    // lacks the id; castView throws if the view has another type.
    view = Utils.findRequiredView(source, R.id.tv_task_invite_notice, "field 'tvTaskInviteNotice' and method 'enterTaskInvitationPage'");
    target.tvTaskInviteNotice = Utils.castView(view, R.id.tv_task_invite_notice, "field 'tvTaskInviteNotice'", TextView.class);
    inviteNoticeView = view;
    // DebouncingOnClickListener drops a repeat tap that arrives before the first one has been
    // handled, so a quick double tap does not open the invitation dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterTaskInvitationPage(p0);
      }
    });
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.taskList = Utils.findRequiredViewAsType(source, R.id.task_list, "field 'taskList'", RecyclerView.class);
    // The notice and the prompt both call the same method and pass the clicked view.
    view = Utils.findRequiredView(source, R.id.rl_accept_prompt, "field 'rlAcceptPrompt' and method 'enterTaskInvitationPage'");
    target.rlAcceptPrompt = Utils.castView(view, R.id.rl_accept_prompt, "field 'rlAcceptPrompt'", RelativeLayout.class);
    acceptPromptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterTaskInvitationPage(p0);
      }
    });
    target.ivGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'ivGift'", FrescoImage.class);
    target.tvGiftNum = Utils.findRequiredViewAsType(source, R.id.tv_gift_num, "field 'tvGiftNum'", TextView.class);
    // The add icon has no field in the dialog, only a click handler, so it is held only in
    // addView.
    view = Utils.findRequiredView(source, R.id.iv_add, "method 'addTask'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTask();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local and nulls the field first, so a second call throws
    // IllegalStateException instead of clearing twice.
    TaskPublishedDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTaskInviteNotice = null;
    target.rlTitle = null;
    target.taskList = null;
    target.rlAcceptPrompt = null;
    target.ivGift = null;
    target.tvGiftNum = null;

    // Detaching the listeners stops these views from calling into the dialog after unbind.
    inviteNoticeView.setOnClickListener(null);
    inviteNoticeView = null;
    acceptPromptView.setOnClickListener(null);
    acceptPromptView = null;
    addView.setOnClickListener(null);
    addView = null;
  }
}
