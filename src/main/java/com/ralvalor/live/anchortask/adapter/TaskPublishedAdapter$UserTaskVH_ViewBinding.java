/*
 * Binds a user-task row of TaskPublishedAdapter: it adds the nickname and gift count texts and the
 * start-play button to the base fields and sends debounced clicks on that button to startPlay. The
 * button view is kept so unbind can detach the listener before the base unbind clears the shared
 * fields.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class TaskPublishedAdapter$UserTaskVH_ViewBinding extends TaskPublishedAdapter$BaseTaskVH_ViewBinding {
  private TaskPublishedAdapter.UserTaskVH target;
  private View startPlayView;

  public TaskPublishedAdapter$UserTaskVH_ViewBinding(final TaskPublishedAdapter.UserTaskVH target, View source) {
    super(target, source);
    this.target = target;
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvGiftNum = Utils.findRequiredViewAsType(source, R.id.tv_gift_num, "field 'tvGiftNum'", TextView.class);
    // The same found view serves as the field, cast to ImageButton, and as the click target.
    View view = Utils.findRequiredView(source, R.id.iv_start_play, "field 'ivStartPlay' and method 'startPlay'");
    target.ivStartPlay = Utils.castView(view, R.id.iv_start_play, "field 'ivStartPlay'", ImageButton.class);
    this.startPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.startPlay();
        }
      });
  }

  @Override
  public void unbind() {
    TaskPublishedAdapter.UserTaskVH target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvNickname = null;
    target.tvGiftNum = null;
    target.ivStartPlay = null;
    // Dropping the listener keeps the row view from calling startPlay on a holder whose fields are
    // now null.
    this.startPlayView.setOnClickListener(null);
    this.startPlayView = null;
    super.unbind();
  }
}
