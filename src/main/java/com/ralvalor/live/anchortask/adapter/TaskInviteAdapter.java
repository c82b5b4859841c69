/*
 * RecyclerView adapter for task invites. Each item's status picks the row kind: status 0 gives the
 * expired layout with a delete button, and any other status gives the live layout with a countdown
 * and accept and refuse buttons. Every row reports taps to one OnInviteActionListener as an action
 * code plus the position stored at bind. Live rows run a CountDownTimer that reports action 4 when
 * it runs out, and that timer is tied to the row's attach state.
 */
package com.ralvalor.live.anchortask.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.adapter.BaseRecyclerAdapter;
import com.teltaria.framework.adapter.BaseRecyclerHolder;
import com.teltaria.framework.common.TimeFormatter;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.bean.TaskInviteBean;

import java.util.List;

public class TaskInviteAdapter extends BaseRecyclerAdapter {
    /**
     * Optional; each row callback checks for null and does nothing without a listener.
     */
    private OnInviteActionListener listener;

    @Override
    protected BaseRecyclerHolder createHolder(ViewGroup parent, int viewType) {
        return createInviteHolder(parent, viewType);
    }

    @Override
    protected void bindHolder(BaseRecyclerHolder holder, int position, Object item) {
        bindInvite((BaseTaskInviteVH) holder, position, (TaskInviteBean) item);
    }

    public TaskInviteAdapter(Context context) {
        super(context);
    }

    /**
     * An empty list switches the base adapter to its empty view, and getViewType then defers to
     * the base class.
     */
    @Override
    public void setItems(List items) {
        super.setItems(items);
        if (items.size() == 0) {
            showEmptyView();
        }
    }

    /**
     * Fills the shared fields for both row kinds, then the countdown and colored nickname for live
     * rows only.
     */
    protected void bindInvite(BaseTaskInviteVH holder, int position, TaskInviteBean invite) {
        //数量
        holder.tvGiftNum.setText("x " + invite.getFinish());
        holder.tvTaskName.setText(invite.getName());
        holder.ivGift.setImageURI(Uri.parse(invite.getGiftIcon()));
        // The stored position is what the callbacks report and what the attach listener uses to
        // find the invite again.
        holder.position = position;
        if (holder instanceof TaskInviteVH) {//有效邀请
            TaskInviteVH vh = (TaskInviteVH) holder;
            //设置倒计时
            vh.tvCountdown.setText(TimeFormatter.formatCountdown(invite.getMillisLeft() / 1000));
            vh.startCountdown(invite.getMillisLeft());
            //昵称名字
            String nickname = invite.getNickname() + "邀请";
            // The text ends in the two-character suffix. With nickname "Ann", "Ann邀请" has length
            // 5, so the name spans 0 to 3 and the suffix spans 3 to 5.
            SpannableStringBuilder builder = new SpannableStringBuilder(nickname);
            builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.task_wait_perform)),0, nickname.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.lv_E_content_color_auxiliary)), nickname.length() - 2, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.tvNickname.setText(builder);
        } else {
            holder.tvNickname.setText(invite.getNickname() + "邀请");
        }
    }

    protected BaseTaskInviteVH createInviteHolder(ViewGroup parent, int viewType) {
        // 104 is produced by getViewType for status 0, and any other type builds a live row.
        if (viewType == 104) {//过期
            return new TaskInviteExpiredVH(inflateItemView(R.layout.task_invite_expired_item_layout, parent));
        } else {
            return new TaskInviteVH(inflateItemView(R.layout.task_invite_item_layout, parent));
        }
    }

    @Override
    public int getViewType(int position) {
        // While the empty view shows there are no invites to read, so the base class decides the
        // type.
        if (!isShowingEmptyView()) {
            return ((TaskInviteBean) getItem(position)).getStatus() == 0 ? 104 : 105;
        } else {
            return super.getViewType(position);
        }
    }

    public void setListener(OnInviteActionListener listener) {
        this.listener = listener;
    }


    public interface OnInviteActionListener {
        /**
         * @param action   1:accept 2:refuse 3:delete 4:expired
         * @param position 所在位置
         */
        void onInviteAction(int action, int position);
    }


    class BaseTaskInviteVH extends BaseRecyclerHolder {
        @BindView(R.id.tv_task_name)
        TextView tvTaskName;
        @BindView(R.id.iv_gift)
        FrescoImage ivGift;
        @BindView(R.id.tv_gift_num)
        TextView tvGiftNum;
        @BindView(R.id.tv_nickname)
        TextView tvNickname;

        /**
         * Set by bindInvite on every bind, not taken from the adapter when a callback fires.
         */
        public int position;//所在的位置

        public BaseTaskInviteVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class TaskInviteVH extends BaseTaskInviteVH {
        @BindView(R.id.tv_countdown)
        TextView tvCountdown;
        @BindView(R.id.ib_accept)
        ImageButton ibAccept;
        @BindView(R.id.ib_refuse)
        ImageButton ibRefuse;

        private CountDownTimer countDownTimer;

        public TaskInviteVH(View itemView) {
            super(itemView);
            // The timer runs while the row is shown: a row scrolled off, recycled or closed with its
            // list stops it, and a row shown again starts it with what its invite has left, so an
            // invite that ran out meanwhile reports its expiry then.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Looks up the invite by the position from the last bind, so a row shown again
                    // restarts from that invite's current remainder.
                    startCountdown(((TaskInviteBean) getItem(position)).getMillisLeft());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    countDownTimer.cancel();
                }
            });
        }

        /**
         * millisLeft is what the invite has left. The timer ticks every 1000 ms, and each tick
         * shows the whole seconds left; an invite already run out finishes right after the bind
         * that started it.
         */
        public void startCountdown(long millisLeft) {
            //复用时取消上一次的倒计时
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The floor of 1 ms turns a zero or negative remainder into a valid length, for
            // example -3000 becomes 1.
            countDownTimer = new CountDownTimer(Math.max(millisLeft, 1), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the partial second, so 59999 ms shows as 59.
                    tvCountdown.setText((TimeFormatter.formatCountdown(millisUntilFinished / 1000) + "后自动消失"));
                }

                @Override
                public void onFinish() {
                    // Action 4 lets the listener handle the invite's expiry at the row's stored
                    // position.
                    if (listener != null) {
                        listener.onInviteAction(4, position);
                    }
                }
            }.start();
        }

        @OnClick(R.id.ib_refuse)
        public void onRefuse() {
            if (listener != null) {
                listener.onInviteAction(2, position);
            }
        }

        @OnClick(R.id.ib_accept)
        public void onAccept() {
            if (listener != null) {
                listener.onInviteAction(1, position);
            }
        }
    }

    class TaskInviteExpiredVH extends BaseTaskInviteVH {
        @BindView(R.id.ib_delete)
        ImageButton ibDelete;

        public TaskInviteExpiredVH(View itemView) {
            super(itemView);
        }

        @OnClick(R.id.ib_delete)
        public void onDelete() {
            if (listener != null) {
                listener.onInviteAction(3, position);
            }
        }
    }
}
