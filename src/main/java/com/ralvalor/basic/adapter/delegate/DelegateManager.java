/*
 * Keeps the AdapterDelegates keyed by view type and routes the three adapter steps through them.
 * getItemViewType asks each delegate in turn whether it handles a position and returns that
 * delegate's key. createViewHolder builds a holder for that key, and bindViewHolder binds using
 * the holder's own view type. An unknown view type, an unclaimed position or a null holder throws
 * instead of falling back to a default.
 */
package com.ralvalor.basic.adapter.delegate;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.ralvalor.basic.adapter.HeaderFooterAdapter;

import java.util.List;

public class DelegateManager {
    private SparseArray<AdapterDelegate> delegates = new SparseArray<>();

    public void registerDelegate(int viewType, AdapterDelegate delegate) {
        // Integer.MAX_VALUE and the two values below it are reserved, so registering any of these
        // three types throws.
        if (viewType == Integer.MAX_VALUE - 1 ||
                viewType == Integer.MAX_VALUE - 2 || viewType == Integer.MAX_VALUE) {
            throw new IllegalArgumentException("The ViewType " + viewType + " is reserved.");
        }

        // Each view type can have only one delegate; registering it again throws instead of
        // replacing the first one.
        if (delegates.get(viewType) != null) {
            throw new IllegalArgumentException("The ViewType " + viewType + " is already registered.");
        }

        delegates.put(viewType, delegate);
    }

    public int getItemViewType(List<Object> dataItems, int position) {
        int size = delegates.size();
        // SparseArray iterates in ascending key order, so when several delegates accept a
        // position, the one with the smallest view type wins; with delegates at 1 and 5 both
        // matching, 1 is returned.
        for (int i = 0; i < size; i++) {
            AdapterDelegate adapterDelegate = delegates.valueAt(i);
            if (adapterDelegate.isForViewType(dataItems, position)) {
                return delegates.keyAt(i);
            }
        }

        throw new NullPointerException("No AdapterDelegate added that matches position " + position + " in data source");
    }

    public HeaderFooterAdapter.BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        AdapterDelegate adapterDelegate = delegates.get(viewType);
        if (adapterDelegate == null) {
            throw new NullPointerException("No AdapterDelegate found for ViewType " + viewType);
        }

        HeaderFooterAdapter.BaseViewHolder baseViewHolder = adapterDelegate.onCreateViewHolder(parent);
        if (baseViewHolder == null) {
            throw new NullPointerException("ViewHolder returned from AdapterDelegate "
                    + adapterDelegate + " for ViewType " + viewType + " is null!");
        }
        return baseViewHolder;
    }

    public void bindViewHolder(HeaderFooterAdapter.BaseViewHolder viewHolder, List<Object> dataItems, int position) {
        // Uses the type the holder was created with, so binding goes to the same delegate that
        // created it.
        int viewType = viewHolder.getItemViewType();
        AdapterDelegate adapterDelegate = delegates.get(viewType);
        if (adapterDelegate == null) {
            throw new NullPointerException("No AdapterDelegate found for ViewType " + viewType);
        }

        adapterDelegate.onBindViewHolder(viewHolder, dataItems, position);
    }

    public void bindViewHolder(HeaderFooterAdapter.BaseViewHolder viewHolder, List<Object> dataItems, int position, List<Object> payloads) {
        int viewType = viewHolder.getItemViewType();
        AdapterDelegate adapterDelegate = delegates.get(viewType);
        if (adapterDelegate == null) {
            throw new NullPointerException("No AdapterDelegate found for ViewType " + viewType);
        }

        // The default AdapterDelegate implementation ignores payloads and does a full bind;
        // delegates override it to do partial updates.
        adapterDelegate.onBindViewHolder(viewHolder, dataItems, position, payloads);
    }
}
