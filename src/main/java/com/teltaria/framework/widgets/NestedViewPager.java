/*
 * A ViewPager that asks its enclosing parent not to intercept on every touch it dispatches,
 * intercepts or handles, so swipes stay with this inner pager rather than the outer one. The
 * parent is given through setNestedpParent. A scrollable flag can turn its own paging off, in
 * which case it neither intercepts nor consumes touches.
 */
package com.teltaria.framework.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 一个嵌套在另一个viewpager中有效的ViewPager组件
 * 
 */
public class NestedViewPager extends ViewPager {

    private ViewGroup nestedParent;
    private boolean scrollable = true;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedpParent(ViewGroup parent) {
        nestedParent = parent;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs on each dispatch, not only on the down event, because ViewGroup clears the
        // disallow flag at the start of every gesture.
        if (nestedParent != null) {
            nestedParent.requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (nestedParent != null){
            nestedParent.requestDisallowInterceptTouchEvent(true);
        }

        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (nestedParent != null){
            nestedParent.requestDisallowInterceptTouchEvent(true);
        }

        // When not scrollable this pager takes no touch its children leave either.
        return scrollable && super.onTouchEvent(ev);
    }
}
