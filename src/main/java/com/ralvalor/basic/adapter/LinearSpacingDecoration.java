/*
 * Adds RecyclerView item offsets for a LinearLayoutManager list: a gap before every item but the
 * first along the scroll axis, and equal padding on both cross-axis sides. Spacing values are
 * given in dp and stored as pixels.
 */
package com.ralvalor.basic.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int edgeSpacing;
    private boolean includeEdge;

    /**
     * 线性布局
     *
     * @param spacing Item间隔
     */
    public LinearSpacingDecoration(Context context, int spacing) {
        this(context, spacing, 0, false);
    }

    /**
     * 线性布局
     *
     * @param spacing     Item间隔
     * @param edgeSpacing 边距
     * @param includeEdge 为true时第一个item不留间隔
     */
    public LinearSpacingDecoration(Context context, int spacing, int edgeSpacing, boolean includeEdge) {
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
        this.edgeSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeSpacing, context.getResources().getDisplayMetrics());
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs a LinearLayoutManager; GridLayoutManager extends it, so that passes too.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int orientation = layoutManager.getOrientation();

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (includeEdge) {
            // The first adapter item gets no offsets at all, and counting restarts with the next
            // item, so item 1 is treated as first and gets no leading gap.
            if (0 == position) {
                return;
            }
            position--;
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the leading side gets a gap and the trailing side stays 0, so n items get n - 1
            // gaps.
            if (position == 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
            // Cross-axis padding goes on both sides; for example, an edgeSpacing of 8 dp becomes
            // 16 px at density 2.
            outRect.left = edgeSpacing;
            outRect.right = edgeSpacing;
        } else {
            if (position == 0) {
                outRect.left = 0;
            } else {
                outRect.left = spacing;
            }
            outRect.top = edgeSpacing;
            outRect.bottom = edgeSpacing;
        }
    }
}
