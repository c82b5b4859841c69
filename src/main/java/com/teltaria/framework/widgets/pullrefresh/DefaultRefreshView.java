/*
 * Plain refresh header: a 28dp progress spinner, tinted with the main color, sits just above the
 * top edge and moves down as drag deltas are added to its top margin. The maximum drag is 40dp,
 * and the refresh start and stop hooks are left empty.
 */
package com.teltaria.framework.widgets.pullrefresh;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.teltaria.framework.R;

public class DefaultRefreshView extends RefreshView{
    private int indicatorSize = dpToPx(28);
    ProgressBar progressBar;

    public DefaultRefreshView(Context context) {
        super(context);
        setMaxDragDistance(dpToPx(40));
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(indicatorSize,indicatorSize);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A top margin equal to minus its own height hides the spinner just above the view.
        params.setMargins(0,-indicatorSize,0,0);
        addView(progressBar,params);
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(context,R.color.lv_A_main_color), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setDragOffset(int offset) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        // Deltas accumulate in the margin, so 40dp of drag leaves the spinner 12dp below the top
        // edge. Changing the params in place does not trigger a layout pass, hence requestLayout.
        lp.topMargin += offset;
        requestLayout();
    }

    @Override
    public void startRefreshing() {
    }

    @Override
    public void stopRefreshing() {
    }

}
