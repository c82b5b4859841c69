/*
 * Lists task invitations and lets the user accept, refuse, delete or clear expired ones through
 * server calls. The list starts from the presenter, so setPresenter must be called before the
 * views are initialised. Each reply carries the full updated "invite" array; that array replaces
 * the local list, is stored back on the presenter and is shown in the adapter. Accept, refuse and
 * delete also post a TaskListEvent with that list, and refreshPage swaps in the list of any
 * TYPE_INVITE event on the main thread. Requests run on the io scheduler, deliver on the main
 * thread and are bound to the fragment's lifecycle.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.net.GsonUtil;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.AnchorTaskPresenter;
import com.ralvalor.live.anchortask.event.TaskListEvent;
import com.ralvalor.live.anchortask.adapter.TaskInviteAdapter;
import com.ralvalor.live.anchortask.bean.TaskInviteBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskInviteDialog extends BaseDialogFragment {

  @BindView(R.id.rv_invite_task) RecyclerView rvInviteTask;
  @BindView(R.id.rl_accept_prompt) RelativeLayout rlAcceptPrompt;
  private TaskInviteAdapter adapter;
  private PopupMenu moreMenu;
  /**
   * The presenter's invitations when the dialog opens; replaced by each reply and event.
   */
  private List<TaskInviteBean> invites = new ArrayList<>();

  /**
   * Package-private; every request and the initial list go through it, so it must not be null by
   * initViews.
   */
  AnchorTaskPresenter presenter;

  public static TaskInviteDialog newInstance() {
    return new TaskInviteDialog();
  }

  /**
   * Returns this so creation can chain, as in newInstance().setPresenter(p).
   */
  public TaskInviteDialog setPresenter(AnchorTaskPresenter presenter) {
    this.presenter = presenter;
    return this;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_task_invite;
  }

  @Override
  public void initViews() {
    //设置适配器等
    adapter = new TaskInviteAdapter(getActivity());
    rvInviteTask.setLayoutManager(new LinearLayoutManager(getActivity()));
    // Has to come after the adapter is created, because it hands the view to adapter.setEmptyView.
    addEmptyView();
    invites = presenter.getInviteList();
    adapter.setItems(invites);
    rvInviteTask.setAdapter(adapter);
    adapter.setListener(new TaskInviteAdapter.OnInviteActionListener() {
      @Override
      public void onInviteAction(int type, int position) {
        TaskInviteBean invite = (TaskInviteBean) adapter.getItem(position);
        // Codes 1, 2 and 3 send accept, refuse and delete for the row's id; 4 changes only the
        // local item; any other code does nothing.
        switch (type) {
          case 1:
            acceptInvite(invite.getId());
            break;
          case 2:
            rejectInvite(invite.getId());
            break;
          case 3:
            removeInvite(invite.getId());
            break;
          case 4:
            // Sets the status on the item object and redraws; no request is sent for this action.
            invite.setStatus(0);
            adapter.notifyDataChanged();
            break;
          default:
            break;
        }
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshPage(TaskListEvent event) {
    // Only TYPE_INVITE is handled; other event types leave the list untouched.
    switch (event.type) {
      case TaskListEvent.TYPE_INVITE:
        invites = event.inviteList;
        adapter.setItems(invites);
        break;
    }
  }

  //没有邀请时的空视图
  private void addEmptyView() {
    // Inflated against the RecyclerView for its layout params but not attached to it; the adapter
    // receives it as its empty view.
    View emptyView = getActivity().getLayoutInflater().inflate(R.layout.list_empty_view, rvInviteTask, false);
    ImageView emptyImage = emptyView.findViewById(R.id.iv_empty);
    emptyImage.setImageResource(R.drawable.ic_no_task_invite_bg);
    adapter.setEmptyView(emptyView);
  }

  //点击设置按钮，弹出设置菜单
  @OnClick(R.id.iv_task_threshold_settings)
  public void showSettingsPM(View anchor) {
    // The menu is built once on the first click, anchored to that view, and reused afterwards.
    if (moreMenu == null) {
      moreMenu = new PopupMenu(getActivity(), anchor);
      // Item ids 0 and 1 are the values the click listener below compares against.
      moreMenu.getMenu().add(0, 0, 0, R.string.task_invitation_settings);
      moreMenu.getMenu().add(0, 1, 1, R.string.task_clear_expired_task);
      moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (item.getItemId() == 0) {
            showThresholdDialog();
          } else if (item.getItemId() == 1) {
            clearExpiredInvites();
          }
          return false;
        }
      });
    }
    moreMenu.show();
  }

  //清除过期任务，并用返回的列表刷新
  private void clearExpiredInvites() {
    // Unlike accept, refuse and delete, this reply updates the presenter and adapter but posts no
    // TaskListEvent.
    presenter.getApi().clearTasks().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new ApiSubscriber<JSONObject>() {
      @Override
      public void onNext(JSONObject value) {
        handleResponse(value);
      }

      public void handleResponse(JSONObject response) {
        super.onNext(response);
        // The reply's "invite" array is the complete updated invite list.
        invites = GsonUtil.parseJsonArray(response.optJSONArray("invite"), TaskInviteBean.class);
        presenter.setInviteList(invites);
        adapter.setItems(invites);
      }
    });
  }

  /**
   * 弹出门槛设置对话框
   */
  private void showThresholdDialog() {
    ThresholdDialog dialog = ThresholdDialog.newInstance();
    // Uses the same fragment manager as this dialog, so the threshold dialog is shown over it.
    dialog.show(getFragmentManager(), "Threshold");
  }

  @OnClick(R.id.ic_back)
  public void onBack() {
    // Detaching the adapter's action listener first means row taps after this point reach no
    // handler.
    adapter.setListener(null);
    dismiss();
  }


//  ––––––––––––––––––––––––––––邀请操作相关--start–––––––––––––––––––––––––––––

  /**
   * 接受邀请
   */
  private void acceptInvite(int id) {
    presenter.getApi().acceptTask(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new ApiSubscriber<JSONObject>() {
      @Override
      public void onNext(JSONObject value) {
        handleResponse(value);
      }

      public void handleResponse(JSONObject response) {
        super.onNext(response);
        invites = GsonUtil.parseJsonArray(response.optJSONArray("invite"), TaskInviteBean.class);
        presenter.setInviteList(invites);
        adapter.setItems(invites);
        showToast("已接受任务邀请");
        // Reveals the accept prompt; tapping it calls startPlay, which closes the dialog.
        rlAcceptPrompt.setVisibility(View.VISIBLE);
        postRefreshEvent();
      }
    });
  }

  //点击接受提示，关闭对话框
  @OnClick(R.id.rl_accept_prompt)
  public void startPlay() {
    dismiss();
  }

  /**
   * 拒绝邀请
   */
  private void rejectInvite(int id) {
    presenter.getApi().refuseTask(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new ApiSubscriber<JSONObject>() {
      @Override
      public void onNext(JSONObject value) {
        handleResponse(value);
      }

      public void handleResponse(JSONObject response) {
        super.onNext(response);
        invites = GsonUtil.parseJsonArray(response.optJSONArray("invite"), TaskInviteBean.class);
        presenter.setInviteList(invites);
        adapter.setItems(invites);
        showToast("已拒绝任务邀请");
        postRefreshEvent();
      }
    });
  }

  /**
   * 删除邀请记录
   */
  public void removeInvite(int id) {
    presenter.getApi().deleteTask(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new ApiSubscriber<JSONObject>() {
      @Override
      public void onNext(JSONObject value) {
        handleResponse(value);
      }

      public void handleResponse(JSONObject response) {
        super.onNext(response);
        invites = GsonUtil.parseJsonArray(response.optJSONArray("invite"), TaskInviteBean.class);
        presenter.setInviteList(invites);
        adapter.setItems(invites);
        postRefreshEvent();
      }
    });

  }

  private void postRefreshEvent() {
    TaskListEvent event = new TaskListEvent(TaskListEvent.TYPE_INVITE);
    // Posts the same list object that was just stored locally and on the presenter.
    event.inviteList = invites;
    EventBus.getDefault().post(event);
  }

  private void showToast(String text) {
    Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
    // Centred horizontally with zero offsets.
    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
    toast.show();
  }

//  ––––––––––––––––––––––––––––邀请操作相关-----end–––––––––––––––––––––––––––––

}
