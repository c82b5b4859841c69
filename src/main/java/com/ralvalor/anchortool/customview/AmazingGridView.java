/*
 * Grid view that ignores the height limit its parent passes in and measures with a very large
 * AT_MOST bound instead, so the grid reports the full height of all its rows.
 */
package com.ralvalor.anchortool.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures itself tall enough to show all of its rows
 */
public class AmazingGridView extends GridView {
    public AmazingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingGridView(Context context) {
        super(context);
    }

    public AmazingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the bits a MeasureSpec holds beside its mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
