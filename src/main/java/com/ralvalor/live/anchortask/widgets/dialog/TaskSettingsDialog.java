/*
 * Lets the anchor manage the room's tasks. Rows can be edited, deleted, or checked for publishing,
 * and the publish button sends the checked task ids in one request. Checked rows are tracked by
 * adapter position in selectedTaskIds, which is cleared by each successful delete, each publish
 * reply and each reload. initViews shows the presenter's cached list first, and loadTasks then
 * fetches the room's tasks from the server. The load reply and the delete reply each overwrite the
 * presenter's list and the adapter data and toggle the publish button. TaskListEvent posts either
 * refresh the invitation notice or start a reload.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.net.GsonUtil;
import com.ralvalor.basic.activity.WebViewActivity;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.AnchorTaskPresenter;
import com.ralvalor.live.anchortask.adapter.TaskListAdapter;
import com.ralvalor.live.anchortask.bean.TaskBean;
import com.ralvalor.live.anchortask.bean.TaskInviteBean;
import com.ralvalor.live.anchortask.event.TaskListEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskSettingsDialog extends BaseDialogFragment {

    @BindView(R.id.task_list)
    RecyclerView taskList;
    @BindView(R.id.tv_rule_prompt)
    TextView tvRulePrompt;
    @BindView(R.id.ib_add_task)
    ImageButton ibAddTask;
    @BindView(R.id.ib_publish_task)
    ImageButton ibPublishTask;
    @BindView(R.id.tv_task_invite_notice)
    TextView tvTaskInviteNotice;
    /**
     * Maps adapter position to task id. Positions shift when the list changes, so the map is
     * cleared after a successful delete, publish or reload.
     */
    private Map<Integer, Integer> selectedTaskIds = new HashMap<>();
    AnchorTaskPresenter presenter;
    private TaskListAdapter adapter;
    /**
     * Taken from the presenter in initViews and then from invite events, so it can be null;
     * updateInviteNotice checks for that.
     */
    List<TaskInviteBean> invitations = new ArrayList<>();

    public TaskSettingsDialog() {
    }

    public static TaskSettingsDialog newInstance() {
        return new TaskSettingsDialog();
    }

    /**
     * Required before the dialog is shown, because initViews uses presenter without a null check.
     */
    public TaskSettingsDialog withPresenter(AnchorTaskPresenter presenter) {
        this.presenter = presenter;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_task_settings;
    }

    @Override
    public void initViews() {
        adapter = new TaskListAdapter(getActivity());
        taskList.setLayoutManager(new LinearLayoutManager(getActivity()));
        initEmptyView();
        taskList.setAdapter(adapter);
        // The cached list shows at once; loadTasks at the end of this method replaces it with the
        // server's copy.
        adapter.setData(presenter.getTaskList());
        adapter.setActionListener(new TaskListAdapter.TaskActionListener() {
            @Override
            public void onItemAction(int actionType, int position) {
                // The adapter position reported here is also the key used in selectedTaskIds.
                TaskBean task = (TaskBean) adapter.getItem(position);

                switch (actionType) {
                    // Editing opens the add dialog with this task and the shared presenter.
                    case 0:  //编辑
                        //编辑任务
                        AnchorTaskAddDialog.newInstance()
                                .setPresenter(presenter)
                                .setTask(task)
                                .setEditing(true)
                                .show(getFragmentManager(), "AnchorTaskAdd");
                        break;
                    case 1:  // 删除任务
                        // deleteTask sends the delete and then replaces the whole list with the
                        // server's reply. The selection for this position is dropped now, and the
                        // map is cleared once the reply arrives.
                        deleteTask(task.getId());
                        if (selectedTaskIds.containsKey(position))
                            selectedTaskIds.remove(position);
                        break;
                    case 2:  // 选择
                        // Checking the same position again overwrites its id, so each position
                        // counts once.
                        selectedTaskIds.put(position, task.getId());
                        break;
                    case 3: // 取消选择
                        // Removing a position that was never checked does nothing.
                        selectedTaskIds.remove(position);
                        break;
                }
            }
        });

        invitations = presenter.getInviteList();
        updateInviteNotice();
        // With an empty cached list only the add button stays; the publish button returns once a
        // load or delete reply has tasks.
        if (presenter.getTaskList().size() == 0) {
            ibPublishTask.setVisibility(View.GONE);
        } else {
            ibPublishTask.setVisibility(View.VISIBLE);
        }

        showRulePrompt();
        loadTasks();
    }

    /**
     * Writes the number of invitations with status 1 into the notice and returns it; for example,
     * statuses 1, 1, 3 return 2. A null or empty list returns 0 and leaves the visibility alone.
     * Both callers in this class ignore the returned value.
     */
    private int updateInviteNotice() {
        // 更新邀约通知
        int unreadNum = 0;
        if (invitations == null || invitations.size() == 0) {
            tvTaskInviteNotice.setText(String.format(getString(R.string.task_invitation_num), unreadNum));
            return 0;
        }
        for (TaskInviteBean invite : invitations) {
            if (invite.getStatus() == 1)
                unreadNum++;
        }
        if (unreadNum > 0) {
            tvTaskInviteNotice.setVisibility(View.VISIBLE);
            tvTaskInviteNotice.setText(String.format(getString(R.string.task_invitation_num), unreadNum));
        } else {
            tvTaskInviteNotice.setText(String.format(getString(R.string.task_invitation_num), 0));
        }
        return unreadNum;
    }

    /**
     * Uses the no-task background; the adapter shows this view whenever its data is empty.
     */
    private void initEmptyView() {
        View emptyView = getActivity().getLayoutInflater().inflate(
                R.layout.list_empty_view, taskList, false);
        ImageView iv_empty = emptyView.findViewById(R.id.iv_empty);
        iv_empty.setImageResource(R.drawable.ic_no_task_bg);
        adapter.setEmptyView(emptyView);
    }

    @OnClick(R.id.iv_close)
    public void onDismissDialog() {
        dismiss();
    }

    @OnClick(R.id.ib_add_task)
    public void addTask() {
        // Opens the add dialog in editing mode with no task set, sharing this presenter.
        AnchorTaskAddDialog.newInstance()
                .setPresenter(presenter)
                .setEditing(true)
                .show(getFragmentManager(), "AnchorTaskAdd");
    }

    @OnClick(R.id.ib_publish_task)
    public void publishTask() {

        // With nothing checked, a click sends no request.
        if (selectedTaskIds.size() > 0) {

            // 选中的任务以 id[0]、id[1]… 为键提交
            Map<String, Object> ids = new HashMap<>();
            int i = 0;
            // Values are sent as text and numbered in the order the map yields its positions; for
            // example, two checked tasks with ids 15 and 40 give id[0] and id[1] holding "15" and
            // "40" in that iteration order.
            for (int position : selectedTaskIds.keySet()) {
                ids.put(String.format("id[%d]", i++), selectedTaskIds.get(position) + "");
            }

            presenter.getApi().publishTask(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiSubscriber<JSONObject>() {
                        @Override
                        public void onNext(JSONObject bean) {
                            super.onNext(bean);
                            // The selection is cleared only on success, so after a failed request
                            // the same tasks are still checked and can be published again.
                            selectedTaskIds.clear();
                        }
                    });
        }
    }

    @OnClick(R.id.tv_rule_prompt)
    public void showRule() {
        // Opens the task rules page in WebViewActivity, passing the page title and address as the
        // "title" and "url" extras.
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), WebViewActivity.class);
        intent.putExtra("title", "任务规范");
        intent.putExtra("url", "https://m.live-portal.example/help/androidtools/kbzy/102.html");
        startActivity(intent);
    }

    @OnClick(R.id.tv_task_invite_notice)
    public void enterTaskInvitationPage() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack("TaskInvite");
        // Opens the invitation dialog with the shared presenter. This screen has no accept prompt
        // to hide afterwards.
        DialogFragment dialog = TaskInviteDialog.newInstance()
                .setPresenter(presenter);
        dialog.show(getFragmentManager(), "TaskInvite");
    }


    /**
     * A published event reloads from the server rather than reading the event's list, so this
     * screen shows what getTasks returns for the room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(TaskListEvent event) {
        if (event.type == TaskListEvent.TYPE_INVITE) {
            invitations = event.inviteList;
            updateInviteNotice();
        } else if (event.type == TaskListEvent.TYPE_PUBLISHED) {
            loadTasks();
        }
    }

    /**
     * Bound to the lifecycle, so a reply that comes after the dialog is destroyed is ignored, and
     * neither the presenter's list nor the selection changes.
     */
    private void deleteTask(final int id) {

        presenter.getApi().deleteTask(id)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        super.onNext(response);
                        // The delete reply holds the room's tasks again; its "list" replaces both the
                        // presenter's copy and the adapter data.
                        List<TaskBean> tasks = GsonUtil.parseJsonArray(response.optJSONArray("list"), TaskBean.class);
                        presenter.setTaskList(tasks);
                        adapter.setData(tasks);

                        if (tasks.size() == 0) {
                            ibPublishTask.setVisibility(View.GONE);
                        } else {
                            ibPublishTask.setVisibility(View.VISIBLE);
                        }

                        selectedTaskIds.clear();
                    }
                });
    }

    /**
     * Colours the bracketed rule title. The span starts at index 7, where 《 stands, and runs to
     * the text length of 13, covering the six characters 《任务规范》.
     */
    public void showRulePrompt() {
        SpannableStringBuilder builder = new SpannableStringBuilder("发布即表示同意《任务规范》");
        ForegroundColorSpan ruleSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.task_rule_color));
        builder.setSpan(ruleSpan, 7, "发布即表示同意《任务规范》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRulePrompt.setText(builder);
    }

    /**
     * Fetches the tasks for the presenter's room id. The reply's "list" array replaces the
     * presenter's list and the adapter data, and the publish button shows only if that array is
     * non-empty. It runs at the end of initViews and on each published event.
     */
    public void loadTasks() {

        presenter.getApi().getTasks(presenter.getRoomId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        super.onNext(response);
                        List<TaskBean> tasks = GsonUtil.parseJsonArray(response.optJSONArray("list"), TaskBean.class);
                        presenter.setTaskList(tasks);
                        adapter.setData(tasks);

                        if (tasks.size() == 0) {
                            ibPublishTask.setVisibility(View.GONE);
                        } else {
                            ibPublishTask.setVisibility(View.VISIBLE);
                        }
                        // The reloaded tasks show unchecked, so no earlier selection stays.
                        selectedTaskIds.clear();
                    }
                });
    }

}
