/*
 * Draws separators between the items of a RecyclerView. getItemOffsets reserves size pixels after
 * every item except the last, and onDraw paints a rectangle into exactly that gap for each child
 * on screen. Both methods use the same last-item test against state.getItemCount(), so the space
 * reserved and the line painted always match.
 */
package com.ralvalor.live.anchortask.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines of one colour between the items of a list: below each item but the last for orientation
 * 0 (a vertical list), right of each item but the last otherwise; size is the line's thickness in
 * pixels.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    /**
     * One paint serves every rectangle, filled solid with the colour given to the constructor.
     */
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item is found by adapter position. For example, with 5 items, position 4 gets
        // no offset.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 0) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            if (orientation == 0) {
                // The line starts at the child's bottom edge and spans the parent's width inside
                // its padding. With size 2 and a child bottom of 120, it covers y 120 to 122.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                // In the horizontal case, the line starts at the child's right edge and spans the
                // parent's height inside its padding.
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
