/*
 * Abstract FrameLayout base for refresh headers. It stores the maximum drag distance, 80dp unless
 * a subclass sets another value, and provides a dp-to-pixel helper. Drag offset handling and
 * refresh start and stop are left to subclasses.
 */
package com.teltaria.framework.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public abstract class RefreshView extends FrameLayout {
    private int maxDragDistance = dpToPx(80);

    public RefreshView(Context context) {
        super(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast truncates the scaled value, so 28dp at density 1.5 gives 42 and any fraction is
     * dropped.
     */
    protected int dpToPx(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void setMaxDragDistance(int maxDragDistance) {
        this.maxDragDistance = maxDragDistance;
    }

    public int getMaxDragDistance() {
        return maxDragDistance;
    }

    public abstract void startRefreshing();

    public abstract void stopRefreshing();

    public abstract void setDragOffset(int offset);

}
