/*
 * Stand-in for the Handmark PullToRefresh library (not served here): a view that holds a
 * refreshable view (the one it hands out by getRefreshableView) inside the support library's
 * SwipeRefreshLayout, so pulling the content down starts a refresh, reported to the
 * OnRefreshListener, and onRefreshComplete ends it. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final SwipeRefreshLayout refreshLayout;
    private final T refreshableView;

    /**
     * Only this inflation constructor exists here; the library also offers constructors that take
     * just a Context, or a Context and a Mode.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshLayout.addView(refreshableView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(final OnRefreshListener<T> listener) {
        refreshLayout.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    public final void onRefreshComplete() {
        refreshLayout.setRefreshing(false);
    }
}
