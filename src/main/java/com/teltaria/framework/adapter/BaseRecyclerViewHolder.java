/*
 * Plain holder without fields; the adapter wraps its empty view in one, and subclasses extend it
 * for their rows.
 */
package com.teltaria.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view holder of a BaseRecyclerViewAdapter (and of its empty view).
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
