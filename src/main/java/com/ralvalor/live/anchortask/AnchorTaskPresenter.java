/*
 * Holds one room's anchor task state (the task list, the published tasks and the invites) parsed
 * from server JSON, and opens the task dialogs, handing each dialog this presenter. A caller
 * subscribes to fetchTasks and passes the reply to loadTasks. postPublishedTasks and
 * postInviteList replace a single list and broadcast a TaskListEvent on the default EventBus.
 * setTaskCountView must come before loadTasks or postPublishedTasks, because both update that view
 * through updateTaskCount.
 */
package com.ralvalor.live.anchortask;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.teltaria.framework.net.GsonUtil;
import com.teltaria.framework.prefs.PrefsManager;
import com.ralvalor.live.anchortask.bean.TaskBean;
import com.ralvalor.live.anchortask.bean.TaskInviteBean;
import com.ralvalor.live.anchortask.event.TaskListEvent;
import com.ralvalor.live.anchortask.widgets.dialog.AnchorTaskStartPerformDialog;
import com.ralvalor.live.anchortask.widgets.dialog.TaskGuideDialog;
import com.ralvalor.live.anchortask.widgets.dialog.TaskPublishedDialog;
import com.ralvalor.live.anchortask.widgets.dialog.TaskSettingsDialog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 主播任务的数据缓存，负责加载任务，弹出任务相关对话框等
 */
public class AnchorTaskPresenter {
    private TextView taskCountView;
    private int roomId;
    private AnchorTaskApi api;
    private List<TaskBean> taskList = new ArrayList<>();
    private List<TaskBean> publishedTasks = new ArrayList<>();
    private List<TaskInviteBean> inviteList = new ArrayList<>();
    /**
     * Read once from settings at construction; showTaskDialog sets it and writes it back under the
     * same key.
     */
    private boolean guided = PrefsManager.getSettings().getBoolean("isAnchorGuided", false);

    public AnchorTaskPresenter(int roomId) {
        this.roomId = roomId;
        api = AnchorTaskApi.ApiFactory.create();
    }

    public int getRoomId() {
        return roomId;
    }

    public AnchorTaskApi getApi() {
        return api;
    }

    public List<TaskBean> getTaskList() {
        return taskList;
    }

    public void setInviteList(List<TaskInviteBean> inviteList) {
        this.inviteList = inviteList;
    }

    public List<TaskBean> getPublishedTasks() {
        return publishedTasks;
    }

    public void setTaskList(List<TaskBean> taskList) {
        this.taskList = taskList;
    }

    public List<TaskInviteBean> getInviteList() {
        return inviteList;
    }

    /**
     * All three lists are replaced, not merged, so references handed out earlier by the getters go
     * stale.
     */
    public void loadTasks(JSONObject response) {
        //解析列表数据
        taskList = GsonUtil.parseJsonArray(response.optJSONArray("list"), TaskBean.class);
        publishedTasks = GsonUtil.parseJsonArray(response.optJSONArray("publish"), TaskBean.class);
        inviteList = GsonUtil.parseJsonArray(response.optJSONArray("invite"), TaskInviteBean.class);
        updateTaskCount();//设置已发布任务数量
    }

    /**
     * Only the reply's "data" object reaches the dialog, and optJSONObject gives null when that
     * key is absent.
     */
    public void showStartPerformDialog(JSONObject response, FragmentManager manager) {
        //显示开始执行任务对话框，传递任务内容
        AnchorTaskStartPerformDialog dialog = new AnchorTaskStartPerformDialog();
        dialog.setTaskData(response.optJSONObject("data"));
        dialog.show(manager, "TaskStartPerform");
    }

    /**
     * The request is made when the caller subscribes, and the reply is not stored here.
     */
    public Observable<JSONObject> fetchTasks() {
        return api.getTasks(roomId);
    }

    public void setTaskCountView(TextView taskCountView) {
        this.taskCountView = taskCountView;
    }

    /**
     * Only the first call on a device shows the guide, and the settings dialog follows from its
     * start callback.
     */
    public void showTaskDialog(FragmentManager manager) {
        if (guided) {
            //已引导过，直接弹出任务设置对话框
            TaskSettingsDialog.newInstance().withPresenter(this).show(manager, "TaskSettings");
        } else {
            // The flag is saved before the guide appears, so a guide closed without starting is
            // not shown again and no settings dialog opens that time.
            guided = true;
            PrefsManager.getSettings().setBoolean("isAnchorGuided", guided);//记录已经引导过了
            //先展示引导对话框，再回调弹出任务设置对话框
            TaskGuideDialog dialog = new TaskGuideDialog();
            Bundle arg = new Bundle();
            arg.putBoolean("isAnchor", true);
            dialog.setArguments(arg);
            dialog.setListener(new TaskGuideDialog.GuideStartListener() {
                @Override
                public void onGuideStart() {
                    TaskSettingsDialog.newInstance().withPresenter(AnchorTaskPresenter.this).show(manager, "TaskSettings");
                }
            });
            dialog.show(manager, "TaskGuide");
        }
    }

    public void showPublishedDialog(FragmentManager manager) {
        TaskPublishedDialog.newInstance().withPresenter(this).show(manager, "TaskPublished");
    }

    /**
     * The parsed list becomes publishedTasks and goes to the event; the count below is recomputed
     * from it.
     */
    public void postPublishedTasks(JSONObject response) {
        TaskListEvent event = new TaskListEvent(TaskListEvent.TYPE_PUBLISHED);//发布列表
        // The event and the presenter share this one list object, so a subscriber that changes it
        // changes publishedTasks too.
        event.taskList = GsonUtil.parseJsonArray(response.optJSONArray("data"), TaskBean.class);
        publishedTasks = event.taskList;
        //发送列表通知
        EventBus.getDefault().post(event);
        //更新任务数量
        updateTaskCount();
    }

    /**
     * The parsed list becomes inviteList and goes to the event. Unlike postPublishedTasks, this
     * leaves the count view untouched.
     */
    public void postInviteList(JSONObject response) {
        TaskListEvent event = new TaskListEvent(TaskListEvent.TYPE_INVITE);//邀请列表
        event.inviteList = GsonUtil.parseJsonArray(response.optJSONArray("data"), TaskInviteBean.class);
        inviteList = event.inviteList;
        //发送列表通知
        EventBus.getDefault().post(event);
    }

    //更新任务数量
    private void updateTaskCount() {
        taskCountView.setVisibility(View.VISIBLE);
        // Three published tasks, for example, show as "3/5". The view is made visible on every
        // update.
        taskCountView.setText(String.format("%d/5", publishedTasks.size()));
    }
}
