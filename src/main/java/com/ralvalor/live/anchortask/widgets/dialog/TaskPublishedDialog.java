/*
 * Shows the anchor's published tasks, lets each row be withdrawn or completed, and shows how many
 * invitations are pending, with a gift prompt for the first one. initViews takes the task and
 * invitation lists from the presenter, so withPresenter has to come first. Later changes arrive as
 * TaskListEvent posts on the main thread and replace those lists. Row actions call the presenter's
 * API directly. Withdrawing goes through a confirmation dialog and is bound to the fragment
 * lifecycle, while completing is not. The add icon, the invite notice and the accept prompt open
 * further dialogs that share the same presenter.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.AnchorTaskPresenter;
import com.ralvalor.live.anchortask.adapter.TaskPublishedAdapter;
import com.ralvalor.live.anchortask.bean.TaskBean;
import com.ralvalor.live.anchortask.bean.TaskInviteBean;
import com.ralvalor.live.anchortask.event.TaskListEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskPublishedDialog extends BaseDialogFragment {
    @BindView(R.id.tv_task_invite_notice)
    TextView tvTaskInviteNotice;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.task_list)
    RecyclerView taskList;
    @BindView(R.id.rl_accept_prompt)
    RelativeLayout rlAcceptPrompt;
    @BindView(R.id.iv_gift)
    FrescoImage ivGift;
    @BindView(R.id.tv_gift_num)
    TextView tvGiftNum;


    private TaskPublishedAdapter adapter;
    AnchorTaskPresenter presenter;
    /**
     * Replaced by the presenter's list in initViews and by each published-task event; the empty
     * list only stands until initViews runs.
     */
    List<TaskBean> tasks = new ArrayList<>();
    /**
     * Comes from the presenter and then from invite events, so it can become null;
     * updateInviteNotice and refreshPage both check for that.
     */
    List<TaskInviteBean> invitations = new ArrayList<>();

    public TaskPublishedDialog() {
    }

    public static TaskPublishedDialog newInstance() {
        return new TaskPublishedDialog();
    }

    /**
     * Must be called before the dialog is shown, because initViews dereferences presenter without a
     * null check.
     */
    public TaskPublishedDialog withPresenter(AnchorTaskPresenter presenter) {
        this.presenter = presenter;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_task_published;
    }

    @Override
    public void initViews() {
        // The adapter has to exist before initEmptyView runs, because that method hands the empty
        // view to the adapter.
        adapter = new TaskPublishedAdapter(getActivity());
        taskList.setLayoutManager(new LinearLayoutManager(getActivity()));
        initEmptyView();
        tasks = presenter.getPublishedTasks();
        invitations = presenter.getInviteList();
        adapter.setData(tasks);
        taskList.setAdapter(adapter);
        adapter.refresh();
        adapter.setActionListener(new TaskPublishedAdapter.PublishedTaskActionListener() {
            @Override
            public void onItemAction(int actionType, int position) {
                // The position comes from the adapter row. The task is final because the withdraw
                // confirmation reads it later, inside its button listener.
                final TaskBean task = (TaskBean) adapter.getItem(position);

                switch (actionType) {
                    case 1:    //撤回
                        // The positive button only closes the prompt and the negative button is
                        // the one that withdraws, so swapping the two changes which choice removes
                        // the task.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("是否撤回任务")
                                .setMessage("撤回后,已收到的礼物不放回给用户")
                                .setPositiveButton("再想想", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("撤回", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        withdrawTask(task.getId());
                                    }
                                })
                                .show();
                        break;
                    case 2: //完成
                        // Completes the task but keeps the list open; nothing in this branch
                        // changes the adapter data.
                        completeTask(task.getId());
                        break;
                    // Dismissing right after starting the request is fine here, because
                    // completeTask's request outlives the dialog and its onNext touches no view of
                    // it. Action types other than 1 to 3 are ignored.
                    case 3:    //完成并关闭
                        completeTask(task.getId());
                        dismiss();
                        break;
                }
            }
        });

        // Sets the notice from the presenter's invitations. The accept prompt is not shown here,
        // only from an invite event.
        updateInviteNotice();
    }

    @OnClick(R.id.iv_add)
    public void addTask() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack("AnchorTaskAdd");
        // The add dialog shares this presenter and opens in editing mode with no task set.
        DialogFragment dialog = AnchorTaskAddDialog.newInstance()
                .setPresenter(presenter)
                .setEditing(true);
        dialog.show(getFragmentManager(), "AnchorTaskAdd");
    }


    /**
     * Runs on the main thread, so it can touch views directly. Event types other than invite and
     * published are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(TaskListEvent event) {
        if (event.type == TaskListEvent.TYPE_INVITE) {
            invitations = event.inviteList;
            updateInviteNotice();

            // Only the first invitation decides the prompt. For example, if it has status 1, a
            // gift icon and a finish value of 3, the prompt shows that icon and "x3". The prompt
            // is never hidden here, only when the invitation page is opened.
            if (invitations != null && !invitations.isEmpty() && invitations.get(0).getStatus() == 1) {
                rlAcceptPrompt.setVisibility(View.VISIBLE);
                ivGift.setImageURI(Uri.parse(invitations.get(0).getGiftIcon()));
                tvGiftNum.setText("x" + invitations.get(0).getFinish());
            }
        } else if (event.type == TaskListEvent.TYPE_PUBLISHED) {
            // The event's active tasks replace the adapter data, so tasks that are no longer
            // active drop out of this list.
            tasks = event.getActiveTasks();
            adapter.setData(tasks);

        }
    }

    /**
     * Counts invitations whose status is 1 and writes that count into the notice; for example,
     * statuses 1, 2, 1 give 2. The notice is made visible only when the count is above zero. With
     * a null, empty or fully handled list, the text reads 0 and the visibility stays as it was.
     */
    private void updateInviteNotice() {
        // 更新邀约通知
        int unreadNum = 0;
        if (invitations == null || invitations.size() == 0) {
            tvTaskInviteNotice.setText(String.format(getString(R.string.task_invitation_num), unreadNum));
            return;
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
    }

    /**
     * Inflated against taskList without attaching it, so it gets layout params that fit the list;
     * the adapter shows this view when it has no rows.
     */
    private void initEmptyView() {
        View emptyView = getActivity().getLayoutInflater().inflate(
                R.layout.list_empty_view, taskList, false);
        ImageView iv_empty = emptyView.findViewById(R.id.iv_empty);
        iv_empty.setImageResource(R.drawable.ic_no_task_published_bg);
        adapter.setEmptyView(emptyView);
    }

    /**
     * The request runs on the io scheduler and the result arrives on the main thread. It is not
     * bound to this fragment's lifecycle, so complete-and-close still completes the task once the
     * dialog is gone.
     */
    private void completeTask(final int id) {
        presenter.getApi().finishTask(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject bean) {
                        super.onNext(bean);
                    }
                });
    }

    /**
     * Unlike completeTask, this request is bound to the lifecycle, so a reply that comes after the
     * dialog is destroyed is dropped. Its onNext does not change the list.
     */
    private void withdrawTask(int id) {
        presenter.getApi().deleteTask(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject bean) {
                        super.onNext(bean);
                    }
                });
    }

    @OnClick({R.id.tv_task_invite_notice, R.id.rl_accept_prompt})
    public void enterTaskInvitationPage(View view) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack("TaskInvite");
        DialogFragment dialog = TaskInviteDialog.newInstance()
                .setPresenter(presenter);
        dialog.show(getFragmentManager(), "TaskInvite");

        rlAcceptPrompt.setVisibility(View.GONE);
    }
}
