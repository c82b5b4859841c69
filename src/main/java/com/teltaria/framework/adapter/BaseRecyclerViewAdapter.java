/*
 * Typed counterpart of BaseRecyclerAdapter. setData swaps the list and hides the empty view,
 * showEmptyView turns it on, and getItemCount, getViewType and the create/bind callbacks choose
 * between the empty row and item rows. getViewType tests only isEmpty, not the flag. The row count
 * checks the flag as well, so an empty list yields a row only when the flag is set, and that row
 * is typed as empty.
 */
package com.teltaria.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T with an optional empty view: after showEmptyView() an
 * empty list shows the empty view as its one row. Subclasses make and bind the holders of the
 * items and may give them view types through getViewType.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseRecyclerViewHolder> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    /** The empty view's type; a subclass's own types are other values. */
    protected static final int VIEW_TYPE_EMPTY = -1;

    private final Context context;
    private List<T> data = new ArrayList<>();
    private View emptyView;
    /**
     * Read only by getItemCount; setData clears it and showEmptyView sets it.
     */
    private boolean showingEmptyView;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Keeps the list itself (not a copy) and shows it. */
    public void setData(List<T> list) {
        // The caller's list is kept, so later changes to it appear after refresh(); null becomes a
        // fresh empty list.
        data = list == null ? new ArrayList<T>() : list;
        showingEmptyView = false;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Null for out-of-range positions, such as position 0 of the empty row.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** True when there is no item (whether or not the empty view shows). */
    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /** Shows the empty view while the list is empty. */
    public void showEmptyView() {
        // With no empty view set, the flag stays off and an empty list shows no row.
        showingEmptyView = emptyView != null;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    protected View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public int getViewType(int position) {
        // Position is ignored: an empty list types every row as empty, otherwise 0. An override
        // that returns other types for an empty list gets that row built by onCreateHolder.
        return isEmpty() ? VIEW_TYPE_EMPTY : 0;
    }

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHolder(VH holder, int position, T data);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            // The one empty view is wrapped in a new holder; a count of 1 keeps it to a single
            // row.
            return new BaseRecyclerViewHolder(emptyView);
        }
        return onCreateHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        if (holder.getItemViewType() != VIEW_TYPE_EMPTY) {
            // The cast is unchecked because of erasure, so it relies on onCreateHolder returning a
            // VH for every non-empty type; a wrong holder fails inside the subclass's
            // onBindHolder.
            onBindHolder((VH) holder, position, getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        // Empty list: one row if showEmptyView found an empty view since the last setData, none
        // otherwise; three items give 3 whatever the flag.
        if (data.isEmpty()) {
            return showingEmptyView ? 1 : 0;
        }
        return data.size();
    }
}
