/*
 * Sets RecyclerView grid item offsets so cells get equal gaps across the columns (or rows, for a
 * horizontal grid), with optional outer edge padding. Each item gets one equal share of the total
 * cross-axis gap, split between its two sides by column index. Every line after the first gets
 * spacing on its leading side. The column index comes from position modulo spanCount, so each item
 * is taken to fill one span.
 */
package com.ralvalor.basic.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    private int edgeSpacing;
    private boolean includeEdge;

    public GridSpacingDecoration(Context context, int spacing, int spanCount){
        this(context , spacing , 0 , spanCount , false);
    }

    public GridSpacingDecoration(Context context, int spacing, int edgeSpacing, int spanCount, boolean includeEdge) {
        // Both spacings are given in dp and stored as pixels for the screen density.
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
        this.edgeSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeSpacing, context.getResources().getDisplayMetrics());
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        int position = layoutParams.getViewLayoutPosition();
        if (includeEdge) {
            // With includeEdge the first adapter item gets no offset, and the rest are counted
            // from zero after it.
            if (0 == position) return;
            position--;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int orientation = gridLayoutManager.getOrientation();
        // Each item's share of the cross-axis gaps. With spacing 10, edgeSpacing 5 and 3 spans
        // this is (20 + 10) / 3 = 10, so every cell gets 5 on each side, leaving 10 between cells
        // and 5 at each edge.
        int traverse = (spacing * (spanCount - 1) + edgeSpacing * 2) / spanCount;
        int span = position % spanCount;
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The first line of cells gets no leading gap.
            outRect.top = position < spanCount ? 0 : spacing;
            outRect.bottom = 0;
            if (edgeSpacing > 0) {
                outRect.left = edgeSpacing + span * (traverse - edgeSpacing - edgeSpacing) / (spanCount - 1);
            } else {
                // Without edge spacing, for example spacing 10 and 3 spans: traverse is 6, left
                // offsets are 0, 3, 6 and right offsets 6, 3, 0. The outer edges get 0 and the
                // inner gaps get 9 after integer division.
                outRect.left = span * traverse / (spanCount - 1);
            }
            outRect.right = traverse - outRect.left;

        } else {
            outRect.left = position < spanCount ? 0 : spacing;
            outRect.right = 0;
            if (edgeSpacing > 0) {
                outRect.top = edgeSpacing + span * (traverse - edgeSpacing - edgeSpacing) / (spanCount - 1);
            } else {
                outRect.top = span * traverse / (spanCount - 1);
            }
            outRect.bottom = traverse - outRect.top;
        }
    }
}//end GridSpacingDecoration
