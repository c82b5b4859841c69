/*
 * Full-width popup that sizes to its content and holds a horizontal list of function buttons.
 * FuncAdapter builds the items from the two flags, and taps go to the listener passed in.
 * getAdapter gives callers access to that same adapter.
 */
package com.ralvalor.live.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvalor.live.R;
import com.ralvalor.live.adapter.FuncAdapter;

/**
 * Full-width row of function buttons. The two flags tell the adapter whether to offer MIRROR
 * (else FLASH) and ANCHOR_TASK.
 */
public class FuncPopupWindow extends PopupWindow {
    FuncAdapter adapter = null;

    @BindView(R.id.func_listView)
    RecyclerView funcListView;

    public FuncPopupWindow(Context context, boolean mirrorable, boolean anchorTaskable,
                           FuncAdapter.OnFuncClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.live_function_setttings, null));
        // Must run before funcListView is used below.
        ButterKnife.bind(this, getContentView());

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A background drawable lets touches outside dismiss the popup on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setTouchable(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        funcListView.setLayoutManager(layoutManager);
        adapter = new FuncAdapter(context, mirrorable, anchorTaskable);
        funcListView.setAdapter(adapter);
        // The listener is attached right after the adapter is created, before the popup is shown.
        adapter.setOnFuncClickListener(listener);
    }

    public FuncAdapter getAdapter() { return adapter; }
}
