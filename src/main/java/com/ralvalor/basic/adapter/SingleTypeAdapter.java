/*
 * Specializes DataAdapter for lists whose data rows all use one layout and one view type.
 * Subclasses give the layout id and the binding, and can set up each new holder once through
 * initHolder.
 */
package com.ralvalor.basic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SingleTypeAdapter<T> extends DataAdapter<T> {

    public SingleTypeAdapter(List<T> data) {
        this(data, null);
    }

    public SingleTypeAdapter(List<T> data, OnItemClickListener onItemClickListener) {
        super(data, onItemClickListener);
    }

    @Override
    protected final BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        BaseViewHolder holder = new BaseViewHolder(itemView);
        // Runs once per created holder, not per bind, so it suits listeners and one-time view
        // lookups.
        initHolder(holder);
        return holder;
    }

    protected void initHolder(BaseViewHolder holder) {

    }

    /**
     * Inflated for each new data holder with the parent's layout params, but not attached to the
     * parent.
     */
    protected abstract int getLayoutId();

    @Override
    protected final int getDataViewType(int position) {
        // The value just below the three reserved types, so getItemViewType never rejects it. Every
        // data row shares this type.
        return Integer.MAX_VALUE - 3;
    }
}
