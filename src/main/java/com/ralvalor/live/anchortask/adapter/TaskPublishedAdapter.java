/*
 * Shows published tasks in two row types: items with an inviteId above 0 get a user-task row (type
 * 104) with nickname, gift count and a start-play button; the rest get an anchor-task row (type
 * 105) with progress, status and an operate button. bindTask fills the rows and stores each row's
 * position, and button taps report an action code and that position to
 * PublishedTaskActionListener: 1 or 2 from the anchor row, 3 from the user row. Items arrive
 * untyped and are cast to TaskBean when read.
 */
package com.ralvalor.live.anchortask.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.adapter.BaseRecyclerViewAdapter;
import com.teltaria.framework.adapter.BaseRecyclerViewHolder;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.bean.TaskBean;

import java.util.List;

/**
 * 主播和用户任务列表适配器
 */
public class TaskPublishedAdapter extends BaseRecyclerViewAdapter {

    public TaskPublishedAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List list) {
        super.setData(list);
        // An empty list additionally triggers showEmptyView.
        if(list.size() == 0){
            showEmptyView();
        }
    }
    @Override
    public int getViewType(int position) {
        // Without items the base class decides the type.
        if(!isEmpty()){
            // 104 用户邀请任务,105 主播任务
            if(((TaskBean)getItem(position)).getInviteId()>0){
                return 104;
            }else {
                return 105;
            }
        }
        return super.getViewType(position);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createTaskViewHolder(parent, viewType);
    }

    @Override
    protected void onBindHolder(BaseRecyclerViewHolder holder, int position, Object data) {
        // Items are cast to TaskBean here, so the list must hold only TaskBean objects.
        bindTask((BaseTaskVH)holder,position,(TaskBean)data);
    }

    class BaseTaskVH extends BaseRecyclerViewHolder{
        @BindView(R.id.iv_gift) FrescoImage ivGift;
        @BindView(R.id.tv_task_name) TextView tvTaskName;
        int position;
        public BaseTaskVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    class UserTaskVH extends BaseTaskVH{
        @BindView(R.id.tv_nickname) TextView tvNickname;
        @BindView(R.id.tv_gift_num) TextView tvGiftNum;
        @BindView(R.id.iv_start_play) ImageButton ivStartPlay;
        public UserTaskVH(View itemView) {
            super(itemView);
        }

        @OnClick(R.id.iv_start_play)
        public void startPlay(){
            // The icon switches before the listener check, so it changes even with no listener;
            // the next bindTask resets it to the normal icon.
            ivStartPlay.setImageResource(R.drawable.ic_user_task_completed_bg);
            if(actionListener != null){
                actionListener.onItemAction(3, position);
            }
        }
    }

    class AnchorTaskVH extends BaseTaskVH{
        @BindView(R.id.ib_operate) ImageButton ibOperate;
        @BindView(R.id.tv_status) TextView tvStatus;
        @BindView(R.id.tv_progress) TextView tvProgress;
        @BindView(R.id.pb_task) ProgressBar pbTask;
        public AnchorTaskVH(View itemView) {
            super(itemView);
        }

        @OnClick(R.id.ib_operate)
        public void onOperateClick() {
            if(actionListener != null){
                // 已完成时为 2,否则为 1
                if(tvStatus.getText().toString().equalsIgnoreCase(getContext().getString(R.string.task_state_completed))){
                    actionListener.onItemAction(2, position);
                }else {
                    actionListener.onItemAction(1, position);
                }
            }
        }
    }


    protected void bindTask(BaseTaskVH holder, int position, TaskBean entity) {
        holder.ivGift.setImageURI(Uri.parse(entity.getGiftIcon()));
        holder.tvTaskName.setText(entity.getName());
        // Stored for the click handlers, which report this position.
        holder.position = position;

        if(holder instanceof AnchorTaskVH){
            AnchorTaskVH anchorTaskVH = (AnchorTaskVH) holder;
            // E.g. progress 3 and finish 10 show "3/10" and a bar filled 3 of 10.
            anchorTaskVH.tvProgress.setText(String.format("%d/%d",entity.getProgress(),entity.getFinish()));
            anchorTaskVH.pbTask.setMax(entity.getFinish());
            anchorTaskVH.pbTask.setProgress(entity.getProgress());
            // Only progress below finish counts as not yet full; progress equal to or past finish,
            // e.g. 10/10 or 12/10, counts as completed.
            if(entity.getFinish() > entity.getProgress()){
                anchorTaskVH.tvStatus.setText(R.string.task_state_to_be_full);
                anchorTaskVH.ibOperate.setImageResource(R.drawable.ic_task_published_withdraw_selector);
                anchorTaskVH.tvStatus.setTextColor(getContext().getResources().getColor(R.color.task_state_to_be_full));
                anchorTaskVH.tvProgress.setTextColor(getContext().getResources().getColor(R.color.lv_C_content_color_dark));
            }else {
                anchorTaskVH.tvStatus.setText(R.string.task_state_completed);
                anchorTaskVH.ibOperate.setImageResource(R.drawable.ic_task_published_finish_selector);
                anchorTaskVH.tvStatus.setTextColor(getContext().getResources().getColor(R.color.task_state_completed));
                anchorTaskVH.tvProgress.setTextColor(getContext().getResources().getColor(R.color.task_state_completed));
            }
        }else if (holder instanceof UserTaskVH){
            UserTaskVH userTaskVH = (UserTaskVH) holder;
            // Appends a fixed suffix to the sender's nickname.
            userTaskVH.tvNickname.setText(entity.getNickName()+" 赠送");
            // No space after the x here, e.g. finish 5 shows "x5".
            userTaskVH.tvGiftNum.setText("x" + entity.getFinish());
            // Reset on every bind, so a recycled row never keeps the completed icon set by
            // startPlay.
            userTaskVH.ivStartPlay.setImageResource(R.drawable.ic_task_start_play_normal);
        }
    }

    protected BaseTaskVH createTaskViewHolder(ViewGroup parent, int viewType) {
        // Any type but 104 gets an anchor row.
        if(viewType == 104){
            return new UserTaskVH(inflateView(R.layout.user_task_item_layout,parent));
        }
        return new AnchorTaskVH(inflateView(R.layout.anchor_task_item_layout,parent));
    }

    public interface PublishedTaskActionListener{
        void onItemAction(int action,int position);
    }

    /**
     * May be null; then no button reports an action, though startPlay still swaps its icon.
     */
    private PublishedTaskActionListener actionListener;

    public void setActionListener(PublishedTaskActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
