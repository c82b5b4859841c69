/*
 * Plain holder that BaseRecyclerAdapter gives its empty row and subclasses can extend.
 */
package com.teltaria.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view holder of a BaseRecyclerAdapter.
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }
}
