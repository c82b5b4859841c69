/*
 * Declares four view fields bound by FilterPopupWindow_ViewBinding: a radio group, a filter list
 * and two seek bars. The class has no other logic.
 */
package com.ralvalor.live.widgets;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.BindView;

import com.ralvalor.live.R;

public class FilterPopupWindow extends PopupWindow {
    @BindView(R.id.rg_filter_beauty)
    RadioGroup rgFilterBeauty;
    @BindView(R.id.filter_listView)
    RecyclerView filterListView;
    @BindView(R.id.sb_beautify)
    SeekBar sbBeautify;
    @BindView(R.id.sb_brightness)
    SeekBar sbBrightness;

}
