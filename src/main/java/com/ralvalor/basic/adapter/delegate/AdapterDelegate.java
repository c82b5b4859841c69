package com.ralvalor.basic.adapter.delegate;

import android.view.ViewGroup;

import com.ralvalor.basic.adapter.HeaderFooterAdapter;

import java.util.List;

/**
 * One delegate per view type. DelegateManager asks each delegate whether it claims a position,
 * then creates and binds holders through the delegate it picked.
 */
public abstract class AdapterDelegate {
    protected abstract boolean isForViewType(List<Object> dataItems, int position);

    /**
     * This method is used to create a <code>ViewHolder</code> based on the viewType and the item view associated with it.
     * @param parent The view group that the item belongs to.
     * @return The created view holder.
     */
    protected abstract HeaderFooterAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * This method is used to bind data to a <code>ViewHolder</code>.
     * @param viewHolder The view holder to bind data to.
     * @param dataItems The items held by the adapter.
     * @param position The position of the item in the data list.
     */
    protected abstract void onBindViewHolder(HeaderFooterAdapter.BaseViewHolder viewHolder, List<Object> dataItems, int position);

    /**
     * By default payloads are ignored and a full bind runs. Override this only when partial
     * updates should skip the full bind.
     */
    protected void onBindViewHolder(HeaderFooterAdapter.BaseViewHolder viewHolder, List<Object> dataItems, int position, List<Object> payloads) {
        onBindViewHolder(viewHolder, dataItems, position);
    }
}
