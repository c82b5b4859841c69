/*
 * Click listener that passes a click on to onSingleClick only when more than one second has passed
 * since the last accepted click on this same listener.
 */
package com.ralvalor.anchortool.ui;

import android.view.View;

import java.util.Calendar;

/**
 * 主要解决防止连续点击问题
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 1 * 1000) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
