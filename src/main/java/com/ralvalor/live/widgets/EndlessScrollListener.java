/*
 * Calls onLoadMore once when the last visible item, pushed forward by threshold, equals the
 * adapter's last index. The loading flag then blocks any further calls until resetLoading, enable
 * or disable clears it.
 */
package com.ralvalor.live.widgets;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private boolean enabled = true;
    private boolean loading = false;

    private int threshold = 0;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int deltaX, int deltaY) {
        if (!enabled || loading) {
            return;
        }
        // With threshold 0 and 20 items, loading starts when position 19 becomes visible. With an
        // empty adapter, both sides are -1, so loading starts too.
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + threshold;
        int totalItemCount = view.getAdapter().getItemCount() - 1;
        if (lastVisibleItemPosition == totalItemCount) {
            loading = true;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

    public void enable() {
        enabled = true;
        loading = false;
    }

    public void disable() {
        enabled = false;
        loading = false;
    }

    public void resetLoading() {
        loading = false;
    }
}
