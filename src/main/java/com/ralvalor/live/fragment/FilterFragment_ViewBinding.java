/*
 * Sets the fragment's RecyclerView field from the view by id, failing if it is missing, and clears
 * it on unbind, which may run only once per binding.
 */
package com.ralvalor.live.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class FilterFragment_ViewBinding implements Unbinder {
    private FilterFragment target;

    public FilterFragment_ViewBinding(FilterFragment target, View source) {
        this.target = target;

        target.filterListView = Utils.findRequiredViewAsType(source, R.id.filter_listView, "field 'filterListView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FilterFragment target = this.target;
        // A second unbind() finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filterListView = null;
    }
}
