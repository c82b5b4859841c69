/*
 * Carries one replaced list on EventBus, and type says which one is set: AnchorTaskPresenter fills
 * taskList for TYPE_PUBLISHED and inviteList for TYPE_INVITE. The other list stays null.
 */
package com.ralvalor.live.anchortask.event;

import com.ralvalor.live.anchortask.bean.TaskBean;
import com.ralvalor.live.anchortask.bean.TaskInviteBean;

import java.util.ArrayList;
import java.util.List;

public class TaskListEvent {
    public static final int TYPE_PUBLISHED = 2;//任务
    public static final int TYPE_INVITE = 1;//邀请

    public int type;
    public List<TaskBean> taskList;
    public List<TaskInviteBean> inviteList;

    public TaskListEvent(int type) {
        this.type = type;
    }

    /**
     * Returns a new list holding only tasks with status 2, and it throws when taskList is null, as
     * on an invite event.
     */
    public List<TaskBean> getActiveTasks() {
        List<TaskBean> tasks = new ArrayList<>();
        for (TaskBean task : taskList) {
            if (task.getStatus() == 2) {
                tasks.add(task);
            }
        }
        return tasks;
    }
}
