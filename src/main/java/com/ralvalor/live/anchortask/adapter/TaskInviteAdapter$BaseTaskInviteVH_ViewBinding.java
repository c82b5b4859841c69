/*
 * Butter Knife binding that fills the four view fields shared by both invite row holders from the
 * row's item view and clears them on unbind. Each lookup in the constructor requires the id to be
 * present and of the given type, so a layout missing one fails when the holder is built. The
 * subclass bindings call this constructor and this unbind after their own fields.
 */
package com.ralvalor.live.anchortask.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class TaskInviteAdapter$BaseTaskInviteVH_ViewBinding implements Unbinder {
    private TaskInviteAdapter.BaseTaskInviteVH target;

    public TaskInviteAdapter$BaseTaskInviteVH_ViewBinding(TaskInviteAdapter.BaseTaskInviteVH target, View source) {
        this.target = target;

        target.tvTaskName = Utils.findRequiredViewAsType(source, R.id.tv_task_name, "field 'tvTaskName'", TextView.class);
        target.ivGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'ivGift'", FrescoImage.class);
        target.tvGiftNum = Utils.findRequiredViewAsType(source, R.id.tv_gift_num, "field 'tvGiftNum'", TextView.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    }

    @Override
    public void unbind() {
        TaskInviteAdapter.BaseTaskInviteVH target = this.target;
        // A second unbind on the same binding throws, because the target is dropped on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTaskName = null;
        target.ivGift = null;
        target.tvGiftNum = null;
        target.tvNickname = null;
    }
}
