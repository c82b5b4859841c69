/*
 * Shows task items in a list with two row types chosen by item status: items whose status is 2 get
 * a rank row, all others a row with a check box and a settings menu. onBindHolder fills the shared
 * gift and name fields, then either writes the rank or stores the position and syncs the check
 * box. User actions on unpublished rows reach the TaskActionListener as an action code and a
 * position: 0 edit and 1 cancel from the popup menu, 2 checked and 3 unchecked from the box.
 */
package com.ralvalor.live.anchortask.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.teltaria.framework.adapter.BaseRecyclerViewAdapter;
import com.teltaria.framework.adapter.BaseRecyclerViewHolder;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.bean.TaskBean;

import java.util.List;

/**
 * 未发布和已发布的任务列表适配器
 */
public class TaskListAdapter extends BaseRecyclerViewAdapter<TaskBean, BaseRecyclerViewHolder> {

    /**
     * Holds the most recently opened popup; each settings click replaces it with a new one.
     */
    private TaskOptionsMenu optionsMenu;
    /**
     * May be null; then check changes still update the item, but no action is reported.
     */
    TaskActionListener actionListener;

    public TaskListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindHolder(BaseRecyclerViewHolder holder, int position, TaskBean data) {//绑定数据
        BaseTaskVH baseTaskVH = (BaseTaskVH) holder;
        baseTaskVH.tvTaskName.setText(data.getName());
        // E.g. finish 5 gives the text "x 5".
        baseTaskVH.tvGiftNum.setText("x "+data.getFinish());
        baseTaskVH.ivGift.setImageURI(Uri.parse(data.getGiftIcon()));
        if(holder instanceof TaskPublishedVH) {
            TaskPublishedVH taskPublishedVH = (TaskPublishedVH) holder;
            // Rank is one-based: position 0 shows "1".
            taskPublishedVH.tvRank.setText(""+(position + 1));
        }else {
            TaskUnPublishedVH taskUnPublishedVH = (TaskUnPublishedVH) holder;
            // This must come before setChecked. A changed check state fires onChecked at once, and
            // onChecked compares the box with the item at this stored position.
            taskUnPublishedVH.position = position;
            taskUnPublishedVH.cbStatus.setChecked(data.isChecked());
        }
    }

    @Override
    public void setData(List<TaskBean> list) {
        super.setData(list);
        // With no items, showEmptyView is called after the data is stored.
        if(list.size() == 0){
            showEmptyView();
        }
    }
    @Override
    public int getViewType(int position) {
        // Item status is only read when there are items; otherwise the base class picks the type.
        if(!isEmpty()){
            // 状态 2 为已发布:104 已发布,105 未发布
            if(getItem(position).getStatus() == 2) {
                return 104;
            }else {
                return 105;
            }
        }
        return super.getViewType(position);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        if(viewType == 104){
            return new TaskPublishedVH(inflateView(R.layout.task_published_item_layout,parent));
        }
        return new TaskUnPublishedVH(inflateView(R.layout.task_unpublished_item_layout,parent));
    }

    public void setActionListener(TaskActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface TaskActionListener{
        void onItemAction(int action,int position);
    }

    /**
     * Fields shared by both row types. ButterKnife chooses the binding class from the holder's
     * runtime class, so this bind also fills subclass fields such as tvRank.
     */
    class BaseTaskVH extends BaseRecyclerViewHolder{
        @BindView(R.id.iv_gift) FrescoImage ivGift;
        @BindView(R.id.tv_gift_num) TextView tvGiftNum;
        @BindView(R.id.tv_task_name) TextView tvTaskName;

        public BaseTaskVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class TaskPublishedVH extends BaseTaskVH{
        @BindView(R.id.tv_rank) TextView tvRank;

        public TaskPublishedVH(View itemView) {
            super(itemView);
        }
    }

    class TaskUnPublishedVH extends BaseTaskVH{
        /**
         * Adapter position of the item shown, set in onBindHolder before the box is synced; read
         * by onChecked and by the settings menu.
         */
        int position;
        @BindView(R.id.cb_status) CheckBox cbStatus;
        public TaskUnPublishedVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.iv_task_settings)
        public void onSettingsClick(View v){
            // The menu reports the position this row held at its last bind.
            optionsMenu = new TaskOptionsMenu(getContext(), v);
            optionsMenu.setPosition(position);
            optionsMenu.show();
        }

        @OnClick(R.id.rl_root)
        public void onItemClick(){
            // Toggling the box fires onChecked, so a tap anywhere on the row works like a tap on
            // the box.
            cbStatus.setChecked(!cbStatus.isChecked());
        }

        @OnCheckedChanged(R.id.cb_status)
        public void onChecked(){
            // A bind sets the box to the item's own state, which no user made; the item keeps a
            // user's choice, so the row shows it again when bound anew.
            TaskBean task = getItem(position);
            // E.g. binding a checked item sets the box to true, the states match, and nothing is
            // reported.
            if(task.isChecked() == cbStatus.isChecked()) return;
            task.setChecked(cbStatus.isChecked());
            if(actionListener != null) {
                // 2 选中,3 取消选中
                actionListener.onItemAction(cbStatus.isChecked()?2:3, position);
            }
        }

    }

    /**
     * Popup for one unpublished row with two fixed items whose ids double as the action codes
     * passed to the listener.
     */
    class TaskOptionsMenu extends PopupMenu implements MenuItem.OnMenuItemClickListener{
        private int position;

        public TaskOptionsMenu(Context context, View anchor) {
            super(context, anchor);
            addMenuItems();
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * 添加编辑(id 0)和取消(id 1)选项
         */
        private void addMenuItems() {
            getMenu().add(0, 0, 0, R.string.task_edit)
                    .setOnMenuItemClickListener(this);
            getMenu().add(0, 1, 1, R.string.task_cancel)
                    .setOnMenuItemClickListener(this);

        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if(actionListener != null) {
                actionListener.onItemAction(item.getItemId(), position);
            }
            return false;
        }

    }

}
