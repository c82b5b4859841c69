/*
 * Base RecyclerView adapter that mixes subclass data rows with three optional extra views:
 * footerView at position 0, headerView shown only while there is no data, and emptyView at the
 * last position. getItemCount and getItemViewType decide together which extras are present, using
 * three reserved view types at the top of the int range. createHolder wraps the stored view for
 * those types, and bindHolderWithPayloads skips binding them. Subclasses supply the data count,
 * view types, holders and binding, and call insertRange or removeRange after changing their data
 * so the extras appear or vanish with matching notifications. On a GridLayoutManager the extras
 * span the full width.
 */
package com.ralvalor.basic.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <p>
 * 扩展添加头尾功能
 */

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {
    /**
     * Receives the adapter position of a clicked data row. When null, data rows get no click
     * handler.
     */
    private OnItemClickListener itemClickListener;
    //头部空面板
    private View headerView;
    //尾部面板
    private View footerView;
    //详情为空面板
    private View emptyView;
    //尾部是否显示面板
    private boolean footerVisible;

    //详情页为空时候的面板是否显示
    private boolean emptyVisible;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders only come from createHolder, so the cast to BaseViewHolder holds.
        bindHolder((BaseViewHolder) holder , position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView passes an empty list for a full rebind, so this path reaches
        // onBindHolderWithPayloads even then; its default falls back to onBindHolder.
        bindHolderWithPayloads((BaseViewHolder) holder , position , payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent , viewType);
    }

    protected abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHolder(BaseViewHolder holder, int position);

    protected abstract int getDataCount();

    protected abstract int getDataViewType(int position);

    public HeaderFooterAdapter(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public final BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Reserved types wrap the single stored view, and no click handler is attached to
            // them.
            case Integer.MAX_VALUE:
                return new BaseViewHolder(headerView);
            case Integer.MAX_VALUE - 1:
                return new BaseViewHolder(footerView);
            case Integer.MAX_VALUE - 2:
                return new BaseViewHolder(emptyView);
        }

        final BaseViewHolder holder = onCreateHolder(parent, viewType);

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read at click time, so it stays correct after inserts or
                        // removals. It is an adapter position, one above the data index when a
                        // footer exists, and it can be RecyclerView.NO_POSITION while the row is
                        // being removed.
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }

        return holder;
    }

    public final void bindHolder(BaseViewHolder holder, int position) {
        bindHolderWithPayloads(holder , position , null);
    }

    public void bindHolderWithPayloads(BaseViewHolder holder, int position ,List<Object> payloads) {
        // Extra views have nothing to bind.
        switch (getItemViewType(position)) {
            case Integer.MAX_VALUE:
            case Integer.MAX_VALUE - 1:
            case Integer.MAX_VALUE - 2:
                return;
        }
        // The two-argument bind passes null, which routes to onBindHolder; any list, empty or not,
        // goes through onBindHolderWithPayloads.
        if (payloads == null ){
            onBindHolder(holder, position);
        }else {
            onBindHolderWithPayloads(holder ,position , payloads);
        }
    }

    @Override
    public final int getItemCount() {
        // With no data, the header is counted, and the footer and empty view count only when
        // marked visible. With data, the header is dropped, and the footer and empty view count
        // whenever they exist. Example: with header, footer and empty view set and both flags
        // false, 0 items give 1 row and 3 items give 5 rows.
        int itemCount = getDataCount();
        if (itemCount == 0) {
            if (headerView != null) {
                itemCount++;
            }
            if (footerView != null && footerVisible) {
                itemCount++;
            }
            if (emptyView != null && emptyVisible) {
                itemCount++;
            }
        } else {
            if (footerView != null) {
                itemCount++;
            }
            if (emptyView != null) {
                itemCount++;
            }
        }

        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        //头布局
        if (headerView != null && position == (footerView != null && footerVisible ? 1 : 0) && getDataCount() == 0) {
            // With a visible footer at position 0 the header sits at 1; otherwise it sits at 0.
            return Integer.MAX_VALUE;
        }

        //尾布局
        if (footerView != null && position == 0 && (getDataCount() > 0 || footerVisible)) {
            // The footer owns position 0 whenever data exists or it is marked visible, which is
            // why getDataPosition subtracts one.
            return Integer.MAX_VALUE - 1;
        }

        //空布局
        if (emptyView != null && position == getItemCount() - 1 && (getDataCount() > 0 || emptyVisible)) {
            // The empty view takes the last row under the same rule: data present or marked
            // visible.
            return Integer.MAX_VALUE - 2;
        }

        // Positions that reach this point are passed to the subclass unchanged, as adapter
        // positions.
        int viewType = getDataViewType(position);
        if (viewType == Integer.MAX_VALUE || viewType == Integer.MAX_VALUE - 1 || viewType == Integer.MAX_VALUE - 2) {
            // The three top values are reserved for the extras, so a subclass returning one of
            // them fails here at once.
            throw new RuntimeException("view type " + viewType + " is reserved.");
        }

        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read at attach time; one set afterwards gets no span lookup.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (HeaderFooterAdapter.this.getItemViewType(position)) {
                        case Integer.MAX_VALUE:
                        case Integer.MAX_VALUE - 1:
                        case Integer.MAX_VALUE - 2:
                            // Extras fill a whole grid row; each data row takes one span.
                            return gridManager.getSpanCount();
                        default:
                            return 1;
                    }
                }
            });
        }
    }//end on attached to recycler view

    /**
     * 绑定带payload的item，默认直接按普通方式绑定
     */
    protected void onBindHolderWithPayloads(BaseViewHolder holder, int position ,List<Object> payloads) {
        onBindHolder(holder , position);
    }//end onBindHolderWithPayloads

    /**
     * 设置头布局面板，以layout的形式
     */
    public void setHeaderLayout(RecyclerView recyclerView, int id) {
        // Inflated against the RecyclerView for its layout params but not attached to it; no
        // notification is sent here.
        headerView = LayoutInflater.from(recyclerView.getContext()).inflate(id, recyclerView, false);
    }//end setHeaderLayout

    /**
     * 获取头布局
     *
     * @return 头布局{HeaderView}
     */
    public View getHeaderView() {
        return headerView;
    }//end getHeaderView

    /**
     * 获取尾布局
     *
     * @return 尾部布局{FooterView}
     */
    public View getFooterView() {
        return footerView;
    }//end getFooterView

    /**
     * 获取空布局
     *
     * @return {EmptyView}
     */
    public View getEmptyView() {
        return emptyView;
    }//end getEmptyView

    /**
     * 判断脚布局是否显示
     */
    public boolean isFooterVisible() {
        return footerVisible;
    }//end isFooterVisible

    /**
     * 判断空布局是否显示
     */
    public boolean isEmptyVisible() {
        return emptyVisible;
    }//end isEmptyVisible

    /**
     * 获取数据源下标
     */
    public int getDataPosition(int position) {
        // The footer at position 0 shifts data rows by one: with a footer, adapter position 3 maps
        // to index 2.
        return (footerView != null ? position - 1 : position);
    }//end getDataPosition

    /**
     * 获取数据源数量
     */
    public int getDataSize() {
        return getDataCount();
    }//end getDataSize

    /**
     * Payload variants reach onBindHolderWithPayloads with the payload in its list.
     */
    public final void changeRaw(int position, Object payload) {
        changeRaw(position, 1, payload);
    }//end changeRaw

    public final void changeRange(int position, int itemCount) {
        notifyItemRangeChanged(position, itemCount);
    }//end changeRange

    public final void changeRaw(int position, int itemCount, Object payload) {
        notifyItemRangeChanged(position, itemCount, payload);
    }//end changeRaw

    public final void insertItem(int position) {
        insertRange(position, 1);
    }//end insertItem

    /**
     * Call this after the items are already in the data source. getDataCount() == itemCount means
     * the list was empty before. The hidden footer and empty panels now appear and the header goes
     * away, so the range is widened. Example with a header, hidden footer and hidden empty panel,
     * 3 items at 1: position becomes 0 and itemCount 5, then notifyItemRemoved(0) and
     * notifyItemRangeInserted(1, 4).
     */
    public final void insertRange(int position, int itemCount) {
        if (getDataCount() == itemCount) {
            if (getFooterView() != null && !isFooterVisible()) {
                //[为了能插入header]
                position -= 1;
                // The footer becomes visible at position 0, so the announced range starts one
                // earlier and grows by one.
                itemCount += 1;
            }
            if (getEmptyView() != null && !isEmptyVisible()) {
                // The empty view now appears at the end, so one more row is announced.
                itemCount += 1;
            }
            if (getHeaderView() != null) {
                // The old header row at this position is announced as removed, and the range after
                // it as inserted.
                notifyItemRemoved(position++);
                itemCount -= 1;
                notifyItemRangeInserted(position, itemCount);
            } else {
                notifyItemRangeInserted(position, itemCount);
            }
        } else {
            // The list was already filled, so the extras stay as they were and only the new rows
            // are announced.
            notifyItemRangeInserted(position, itemCount);
        }
    }//end insertRange

    /**
     * Call this after the items are removed. An empty source means a hidden footer and empty panel
     * disappear and the header returns, so the range is widened as in insertRange. Example with
     * the same panels, 3 items at 1: notifyItemRemoved(0), then
     * notifyItemRangeRemoved(1, 4).
     */
    public final void removeRange(int position, int itemCount) {
        if (getDataCount() == 0) {
            if (getFooterView() != null && !isFooterVisible()) {
                //[为了能remove header]
                position -= 1;
                itemCount += 1;
            }
            if (getEmptyView() != null && !isEmptyVisible()) {
                // The empty view leaves along with the removed rows, so one more row is announced.
                itemCount += 1;
            }
            if(getHeaderView() != null){
                notifyItemRemoved(position);
                position++;
                itemCount--;
                notifyItemRangeRemoved(position , itemCount);
            }else{
                notifyItemRangeRemoved(position, itemCount);
            }
        } else {
            // Data remains, so the extras are unchanged and only the removed rows are announced.
            notifyItemRangeRemoved(position, itemCount);
        }
    }//end removeRange

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Per-holder cache of findViewById results, keyed by view id.
         */
        private SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                // Each id is searched once; a null result is stored, but get still returns null,
                // so the next call searches again.
                view = this.itemView.findViewById(viewId);
                views.put(viewId, view);
            }

            // Unchecked cast: asking for the wrong view type throws ClassCastException where the
            // result is used.
            return (T) view;
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
