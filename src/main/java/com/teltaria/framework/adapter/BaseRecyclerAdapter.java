package com.teltaria.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; subclasses make and bind the holders.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerHolder> {

    private final Context context;
    private List items = new ArrayList();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Keeps the list itself (not a copy); call notifyDataSetChanged afterwards. */
    public void setItems(List items) {
        this.items = items == null ? new ArrayList() : items;
    }

    public List getItems() {
        return items;
    }

    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    protected View inflateItemView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    protected abstract BaseRecyclerHolder createHolder(ViewGroup parent, int viewType);

    protected abstract void bindHolder(BaseRecyclerHolder holder, int position, Object item);

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        bindHolder(holder, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
