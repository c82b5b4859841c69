/*
 * Shows a list of blocked users, one layout per row, with the blocked name, the block time and a
 * message in each row. When a listener is passed to the constructor, each row's unblock button
 * reports that row's position to it. Nothing changes the listener after construction.
 */
package com.ralvalor.live.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralvalor.basic.adapter.HeaderFooterAdapter.BaseViewHolder;
import com.ralvalor.basic.adapter.SingleTypeAdapter;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.BlockUser;

import java.util.List;

public class BlockUserAdapter extends SingleTypeAdapter<BlockUser> {

    private OnUnblockListener listener;

    public BlockUserAdapter(List<BlockUser> items, OnUnblockListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_block_user;
    }

    @Override
    protected void initHolder(final BaseViewHolder holder) {
        // Without a listener the unblock button gets no click handler. The field is only assigned
        // in the constructor, so a null listener stays null for the adapter's whole life.
        if (listener == null) {
            return;
        }

        holder.findView(R.id.tv_unblock).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is read from the holder when the click happens, not
                            // fixed when the handler is attached.
                            listener.onUnblock(holder.getPosition());
                        }
                    }
                });
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        BlockUser blockUser = getItem(position);
        // A null item leaves the row's views holding whatever text they showed before.
        if (blockUser == null) {
            return;
        }

        TextView tvName = holder.findView(R.id.tv_block_name);
        TextView tvTime = holder.findView(R.id.tv_block_time);
        TextView tvContent = holder.findView(R.id.tv_block_content);

        tvName.setText(blockUser.getBlockName());
        tvTime.setText(blockUser.getBlockTime());
        tvContent.setText(blockUser.getMsg());
    }

    /**
     * Receives the row position, not the BlockUser, so the receiver has to look the item up
     * itself.
     */
    public interface OnUnblockListener {
        void onUnblock(int position);
    }
}
