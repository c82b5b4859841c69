/*
 * An untyped list adapter. setItems swaps the list and clears the empty-view flag, and
 * showEmptyView sets it. getItemCount, getItemViewType and the create/bind callbacks all consult
 * isShowingEmptyView, so the empty row appears only while the flag is on and the list is empty.
 * Subclasses supply createHolder and bindHolder; the empty row gets a plain holder and is never
 * bound.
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
 * A RecyclerView adapter over a list of items; subclasses make and bind the holders. After
 * showEmptyView() an empty list shows the empty view (setEmptyView) as its one row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {

    /** The empty view's type; a subclass's own types are other values. */
    protected static final int VIEW_TYPE_EMPTY = -1;

    private final Context context;
    private List items = new ArrayList();
    private View emptyView;
    /**
     * Set by showEmptyView and cleared by setItems; it only takes effect while items is empty.
     */
    private boolean showingEmptyView;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Keeps the list itself (not a copy) and shows it. */
    public void setItems(List items) {
        // Because the list is shared, outside changes to it show only after notifyDataChanged; a
        // null list becomes a new empty one so size checks never see null.
        this.items = items == null ? new ArrayList() : items;
        // A new list hides the empty view until showEmptyView is called again, even when that list
        // is empty.
        showingEmptyView = false;
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    public Object getItem(int position) {
        // Out-of-range positions, such as 0 while the empty row shows, give null instead of
        // throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    protected View inflateItemView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    protected abstract BaseRecyclerHolder createHolder(ViewGroup parent, int viewType);

    protected abstract void bindHolder(BaseRecyclerHolder holder, int position, Object item);

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /** Shows the empty view while the list is empty. */
    public void showEmptyView() {
        // With no empty view set this turns the flag off, so setEmptyView has to come before
        // showEmptyView.
        showingEmptyView = emptyView != null;
        notifyDataSetChanged();
    }

    public boolean isShowingEmptyView() {
        return showingEmptyView && items.isEmpty();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** The view type of a position; the empty view's is VIEW_TYPE_EMPTY. */
    public int getViewType(int position) {
        // Position is ignored. A subclass override that returns its own types while the empty row
        // shows makes onCreateViewHolder call createHolder for that row.
        return isShowingEmptyView() ? VIEW_TYPE_EMPTY : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            // The one emptyView instance is wrapped each time; the count of 1 keeps it to a single
            // row.
            return new BaseRecyclerHolder(emptyView);
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Empty rows are skipped, so bindHolder only ever sees item rows.
        if (holder.getItemViewType() != VIEW_TYPE_EMPTY) {
            bindHolder(holder, position, getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        // Exactly one row for the empty view, otherwise one per item; an empty list with the flag
        // off shows nothing.
        return isShowingEmptyView() ? 1 : items.size();
    }
}
